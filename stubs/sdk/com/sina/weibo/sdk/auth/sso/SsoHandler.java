// Stand-in for the Weibo SDK's single sign-on: no Weibo app is reached. authorize() starts the
// Weibo app's sign-in screen for a result (REQUEST_CODE) with the token that stand-in grants as
// the intent's extras; the activity hands the answer to authorizeCallBack, which calls the
// listener: RESULT_OK -> onComplete(the returned extras, else the granted token), an "error"
// extra -> onWeiboException, else onCancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler{

	public static final int REQUEST_CODE = 32973;

	private final Activity activity;
	private final WeiboAuth weiboAuth;
	private WeiboAuthListener listener = null;
	private Bundle granted = null;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth){
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener, String packageName){
		this.listener = listener;
		granted = new Bundle();
		granted.putString("uid", "1000");
		granted.putString("access_token", "stub-token-" + System.currentTimeMillis());
		granted.putString("refresh_token", "stub-refresh");
		granted.putString("expires_in", "86400");
		Intent intent = new Intent().setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
		intent.putExtras(granted);
		intent.putExtra("appKey", weiboAuth.appKey);
		try{
			activity.startActivityForResult(intent, REQUEST_CODE);
		}catch(ActivityNotFoundException e){
			listener.onComplete(granted);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data){
		if(requestCode != REQUEST_CODE || listener == null){
			return;
		}
		Bundle values = data == null ? null : data.getExtras();
		if(resultCode != Activity.RESULT_OK){
			listener.onCancel();
		}else if(values != null && values.containsKey("error")){
			listener.onWeiboException(new WeiboException(values.getString("error")));
		}else{
			listener.onComplete(values != null && values.containsKey("access_token") ? values : granted);
		}
	}
}
