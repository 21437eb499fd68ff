/*
 * Holds one label request's action, position and label, and keeps the reply from onSuccess. In
 * onFinish it hands all of them to EditLabelAdapter and then clears the adapter's requesting flag.
 */
package com.ralrebex.mikecrm.home;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the action, position and label of one label request back to EditLabelAdapter.
 */
class LabelUpdateCallback extends ResponseCallback{

	int action;
	int position;
	JSONObject result = null;
	String label = null;
	final EditLabelAdapter owner;

	public LabelUpdateCallback(EditLabelAdapter owner, int action,
			int position, String label){
		this.owner = owner;
		this.action = action;
		this.position = position;
		this.label = label;
	}

	@Override
	public void onSuccess(JSONObject result) {
		this.result = result;
	}
	@Override
	public void onFinish() throws JSONException {
		// result is still null here when onSuccess was never called, so onLabelResponse receives
		// null in that case.
		owner.onLabelResponse(result, action, position, label);
		owner.requesting = false;
	}
}
