package com.ralrebex.mikecrm.home.form;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

/**
 * onSuccess only keeps the JSON, and onFinish dispatches it. If onSuccess never ran, response is
 * passed on as null. Mode 0 goes to feedback handling at position and mode 1 opens the QR dialog.
 */
class FormDetailCallback extends ResponseCallback {

	final FormDetailActivity detailActivity;

	int mode = -1;
	int position = -1;

	JSONObject response = null;

	public FormDetailCallback(FormDetailActivity activity, int mode, int position) {
		this.detailActivity = activity;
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
			detailActivity.handleFeedbackResponse(response, position);
		} else if (mode == 1) {
			detailActivity.showQrDialog(response);
		}
		// The progress bar is hidden for every mode.
		if (detailActivity.progressBar.getVisibility() == View.VISIBLE) {
			detailActivity.progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
