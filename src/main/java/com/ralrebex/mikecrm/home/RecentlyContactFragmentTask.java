/*
 * Keeps the reply to a recent-contacts request and, when the request finishes, passes it to the
 * fragment with its load type. Only type 0 is forwarded.
 */
package com.ralrebex.mikecrm.home;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

class RecentlyContactFragmentTask extends ResponseCallback {
	final RecentlyContactFragment fragment;
	JSONObject result = null;
	int type = -1;
	int loadType = -1;
	
	public RecentlyContactFragmentTask(RecentlyContactFragment fragment, int type, int loadType) {
        this.fragment = fragment;
        this.type = type;
        this.loadType = loadType;
    }
	
	@Override
	public void onSuccess(JSONObject response) {
		this.result = response;
	}
	
	@Override
	public void onFinish() throws JSONException {
		if (type == 0) {
			// result is still null here if onSuccess never ran.
			fragment.handleResponse(result, loadType);
		}
	}
}
