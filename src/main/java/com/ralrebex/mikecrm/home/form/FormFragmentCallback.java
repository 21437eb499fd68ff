package com.ralrebex.mikecrm.home.form;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

/**
 * Keeps the JSON from onSuccess and hands it to the fragment with loadMode in onFinish. Only
 * request type 0 does anything.
 */
class FormFragmentCallback extends ResponseCallback {

	final FormFragment fragment;

	JSONObject response = null;
	int loadMode = -1;
	int requestType = -1;

	public FormFragmentCallback(FormFragment fragment, int requestType, int loadMode) {
		this.fragment = fragment;
		this.requestType = requestType;
		this.loadMode = loadMode;
	}

	@Override
	public void onSuccess(JSONObject json) {
		this.response = json;
	}

	@Override
	public void onFinish() throws JSONException {
		if (requestType == 0) {
			fragment.handleFormResponse(response, loadMode);
		}
	}
}
