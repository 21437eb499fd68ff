/*
 * Handles the responses to both login and device-removal requests. It keeps the JSON body from
 * onSuccess. In onFinish it either continues a removal into a recent-account login or hands the
 * login reply back to LoginModel.
 */
package com.ralrebex.mikecrm.model;

import com.ralrebex.mikecrm.net.ResponseCallback;
import com.ralrebex.mikecrm.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback extends ResponseCallback
{
	final LoginModel owner;

	WeakHandler handler = null;
	int type = -1;
	JSONObject response = null;
	int requestIndex = -1;

	public LoginCallback(LoginModel owner, WeakHandler handler, int type, int requestIndex)
	{
		this.owner = owner;
		this.handler = handler;
		this.type = type;
		this.requestIndex = requestIndex;
	}

	@Override
	public void onSuccess(JSONObject response)
	{
		// onFinish reads this field. It stays null if onSuccess never ran, and handleLoginResponse
		// reports that case as message 3.
		this.response = response;
	}

	@Override
	public void onFinish() throws JSONException
	{
		// type 1: remove device, type 0: login
		if (type == 1)
		{
			owner.loginRecentAccount(handler, requestIndex);
		} else
		{
			if (type == 0)
			{
				owner.handleLoginResponse(handler, response, requestIndex);
			}
			// A removal does not reach this dismissal directly. The follow-up login or
			// loginRecentAccount closes the progress dialog instead.
			ToastUtils.dismissProgressDialog();
		}
	}
}
