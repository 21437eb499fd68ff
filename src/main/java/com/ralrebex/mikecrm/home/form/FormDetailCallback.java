package com.ralrebex.mikecrm.home.form;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

/**
 * onSuccess only keeps the JSON, and onFinish dispatches it. If onSuccess never ran, response is
 * passed on as null. Request type 0 goes to feedback handling with loadMode and type 1 opens the QR
 * dialog.
 */
class FormDetailCallback extends ResponseCallback {

	final FormDetailActivity detailActivity;

	int requestType = -1;
	int loadMode = -1;

	JSONObject response = null;

	public FormDetailCallback(FormDetailActivity activity, int requestType, int loadMode) {
		this.detailActivity = activity;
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
			detailActivity.handleFeedbackResponse(response, loadMode);
		} else if (requestType == 1) {
			detailActivity.showQrDialog(response);
		}
		// The progress bar is hidden for every request type.
		if (detailActivity.progressBar.getVisibility() == View.VISIBLE) {
			detailActivity.progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
