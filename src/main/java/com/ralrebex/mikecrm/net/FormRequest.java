package com.ralrebex.mikecrm.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a JSON string to a server page ("x.php" resolves against AppSettings.baseUrl) with the
 * session cookie, and hands the JSON reply to a ResponseCallback.
 */
public class FormRequest extends Request<JSONObject>{

	private final String json;
	private final ResponseCallback callback;

	public FormRequest(String url, String json, ResponseCallback callback, Context context){
		this(Method.POST, url, json, callback, false, context);
	}

	public FormRequest(String url, String json, ResponseCallback callback, boolean shouldCache, Context context){
		this(Method.POST, url, json, callback, shouldCache, context);
	}

	/**
	 * The context is not needed by the request; callers pass their screen or null.
	 */
	public FormRequest(int method, String url, String json, final ResponseCallback callback,
			boolean shouldCache, Context context){
		super(method, resolveUrl(url), new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error){
				LogUtils.error("request failed: " + error);
				finish(callback);
			}
		});
		this.json = json;
		this.callback = callback;
		setShouldCache(shouldCache);
	}

	static String resolveUrl(String url){
		return url.startsWith("http://") || url.startsWith("https://") ? url : AppSettings.baseUrl + url;
	}

	static void finish(ResponseCallback callback){
		try{
			callback.onFinish();
		}catch(JSONException e){
			LogUtils.error("bad reply: " + e);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError{
		Map<String, String> headers = new HashMap<String, String>();
		LoginModel.getInstance().attachSessionCookie(headers);
		return headers;
	}

	@Override
	public String getBodyContentType(){
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError{
		try{
			return json == null ? new byte[0] : json.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			return new byte[0];
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response){
		try{
			LoginModel.getInstance().storeSessionCookie(response.headers);
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
		}catch(UnsupportedEncodingException e){
			return Response.error(new ParseError(e));
		}catch(JSONException e){
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response){
		callback.onSuccess(response);
		finish(callback);
	}
}
