/*
 * Keeps the response from onSuccess and, in onFinish, hands it to the splash screen by mode: 0 for
 * the update answer, 1 for the login answer.
 */
package com.ralrebex.mikecrm.login;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络回调器。
 */
class SplashResponseCallback extends ResponseCallback{

	final SplashActivity activity;
	JSONObject response = null;
	int mode = 0;

	public SplashResponseCallback(SplashActivity activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onSuccess(JSONObject response){

		this.response = response;
	}

	@Override
	public void onFinish() throws JSONException{
		// If onSuccess did not run first, response is still null.
		if(mode == 0){
			activity.handleUpdateResponse(response);
		}else if(mode == 1){
			activity.handleLoginResponse(response);
		}
	}

}
