// Stand-in for the Weibo SDK's message of text and media together.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage{

	public TextObject textObject;

	public BaseMediaObject mediaObject;
}
