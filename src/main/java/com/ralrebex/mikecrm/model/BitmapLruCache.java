package com.ralrebex.mikecrm.model;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley image cache backed by an LruCache capped at one eighth of the heap limit, measured in
 * kilobytes.
 */
public class BitmapLruCache implements ImageCache{

	private LruCache<String, Bitmap> cache;

	public BitmapLruCache(){

		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		// A 64 MB heap limit gives 65536 KB, so the cache holds 8192 KB of bitmaps.
		int cacheSize = maxMemory / 8;

		cache = new LruCache<String, Bitmap>(cacheSize){

			@Override
			protected int sizeOf(String key, Bitmap value){
				return bitmapSize(key, value);
			}

			// In KB, the unit of cacheSize.
			protected int bitmapSize(String key, Bitmap value){
				// Integer division means a bitmap under 1024 bytes counts as 0 KB.
				return (value.getRowBytes() * value.getHeight()) / 1024;
			};
		};
	}

	@Override
	public Bitmap getBitmap(String key){

		return cache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap){

		cache.put(key, bitmap);
	}

}
