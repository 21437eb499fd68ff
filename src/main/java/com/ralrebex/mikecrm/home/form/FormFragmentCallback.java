package com.ralrebex.mikecrm.home.form;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

/**
 * Keeps the JSON from onSuccess and hands it to the fragment with position in onFinish. Only mode
 * 0 does anything.
 */
class FormFragmentCallback extends ResponseCallback {

	final FormFragment fragment;

	JSONObject response = null;
	int position = -1;
	int mode = -1;

	public FormFragmentCallback(FormFragment fragment, int mode, int position) {
		this.fragment = fragment;
		this.mode = mode;
		this.position = position;
	}

	@Override
	public void onSuccess(JSONObject json) {
		this.response = json;
	}

	@Override
	public void onFinish() throws JSONException {
		if (mode == 0) {
			fragment.handleFormResponse(response, position);
		}
	}
}
