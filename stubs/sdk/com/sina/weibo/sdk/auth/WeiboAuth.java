// Stand-in for the Weibo SDK's sign-in settings (app key, redirect address, scope).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth{

	public final String appKey;
	public final String redirectUrl;
	public final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope){
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
