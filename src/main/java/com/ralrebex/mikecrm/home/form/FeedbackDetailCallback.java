/*
 * Collects the result of one network request and, once the request finishes, passes it to the
 * matching FeedbackDetailActivity handler. onSuccess only stores the response, and onFinish routes
 * it by request type, so handlers get null when onSuccess never ran.
 */
package com.ralrebex.mikecrm.home.form;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackDetailCallback extends ResponseCallback {
	
	/**
	 * Activity whose handle methods receive the response; the callback only forwards to it.
	 */
	final FeedbackDetailActivity activity;
	int requestType = -1;
	JSONObject response = null;
	/**
	 * Extra value given only to handleNotesLoaded (type 5); other types ignore it.
	 */
	int param = -1;
	
	public FeedbackDetailCallback(FeedbackDetailActivity activity, int requestType, int param) {
		this.activity = activity;
		this.requestType = requestType;
		this.param = param;
	}

	@Override
	public void onSuccess(final JSONObject response) {
		this.response = response;
	}

	@Override
	public void onFinish() throws JSONException {
		// Types 1 and 2 share the mark handler, and types 3 and 4 share the pending handler, each
		// receiving the type to tell them apart; a type outside 0 to 7 does nothing.
		if (requestType == 0) {
			activity.handleRemoveResult(response);
		} else if (requestType == 1 || requestType == 2) {
			activity.handleMarkResult(response, requestType);
		} else if (requestType == 4 || requestType == 3) {
			activity.handlePendingResult(response, requestType);
		} else if (requestType == 5) {
			activity.handleNotesLoaded(response, param);
		} else if (requestType == 6) {
			activity.handleNoteAdded(response);
		} else if (requestType == 7) {
			activity.handleFeedbackLoaded(response);
		}
	}

}
