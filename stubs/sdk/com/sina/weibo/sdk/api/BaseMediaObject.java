// Stand-in for the Weibo SDK's media content: only the members the app sets.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject{

	public String identify;

	public String title;

	public String description;

	public String actionUrl;

	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}
}
