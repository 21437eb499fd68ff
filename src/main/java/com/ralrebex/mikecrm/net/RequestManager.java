package com.ralrebex.mikecrm.net;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralrebex.mikecrm.model.BitmapLruCache;

/**
 * The app's one Volley queue (made in MainApplication.onCreate) and its image loader.
 */
public class RequestManager{

	private static RequestManager instance = null;

	private RequestQueue queue = null;
	private ImageLoader imageLoader = null;

	private RequestManager(){
	}

	public static synchronized RequestManager getInstance(){
		if(instance == null){
			instance = new RequestManager();
		}
		return instance;
	}

	public void init(Context context){
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapLruCache());
	}

	public RequestQueue getRequestQueue(){
		return queue;
	}

	public void addRequest(FormRequest request){
		queue.add(request);
	}

	public void addRequest(FormRequest request, String tag){
		request.setTag(tag);
		queue.add(request);
	}

	public void cancelRequests(String tag){
		queue.cancelAll(tag);
	}

	public void loadImage(ImageView view, String url, int maxWidth, int maxHeight){
		imageLoader.get(url, ImageLoader.getImageListener(view, 0, 0), maxWidth, maxHeight);
	}
}
