// Stand-in for the WeChat SDK's message: what the app fills in, kept as is.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage{

	public interface IMediaObject{
	}

	public IMediaObject mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;
}
