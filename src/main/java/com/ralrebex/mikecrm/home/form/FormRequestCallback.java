/*
 * Collects the result of one FormAdapter request and, when it finishes, hands it to the adapter's
 * handler for its type with the stored param and row position. onSuccess only stores the response,
 * so a failed request reaches the handler as null. param must be an Integer for types 2 and 3 and
 * a String for type 1, otherwise the cast throws; type 0 ignores it.
 */
package com.ralrebex.mikecrm.home.form;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class FormRequestCallback extends ResponseCallback {
	
	final FormAdapter adapter;
	int requestType = -1;
	Object param = -1;
	JSONObject response = null;
	int position = -1;
	
	public FormRequestCallback(FormAdapter adapter, int requestType, Object param, int position) {
		this.adapter = adapter;
		this.requestType = requestType;
		this.param = param;
		this.position = position;
	}

	@Override
	public void onSuccess(final JSONObject response) {
		this.response = response;
	}

	@Override
	public void onFinish() throws JSONException {
		if (requestType == 2) {
			adapter.onTopResult(response, ((Integer) param).intValue(), position);
		} else if (requestType == 0) {
			adapter.onRemoveResult(response, position);
		} else if (requestType == 1) {
			adapter.onRenameResult(response, (String) param, position);
		} else if (requestType == 3) {
			adapter.onTrackResult(response, ((Integer) param).intValue(), position);
		}
	}

}
