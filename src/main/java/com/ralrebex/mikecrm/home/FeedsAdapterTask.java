package com.ralrebex.mikecrm.home;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

/**
 * Routes a finished feed request back to the adapter by type. result is still null here if
 * onSuccess never ran.
 */
class FeedsAdapterTask extends ResponseCallback {
	final FeedsAdapter adapter;
	JSONObject result = null;
	int type;
	int position;
	
	public FeedsAdapterTask(FeedsAdapter adapter, int type, int position) {
        this.adapter = adapter;
        this.type = type;
        this.position = position;
    }
	
	@Override
	public void onSuccess(JSONObject response) {
		this.result = response;
	}
	
	@Override
	public void onFinish() throws JSONException {
		// Types 1 and 2 share the mark handler. Any other type is ignored.
		switch (type) {
		case 1:
		case 2:
			adapter.onMarkResponse(result, type, position);
			break;
		case 3:
			adapter.onNoteResponse(result);
			break;
		case 4:
			adapter.onDeleteResponse(result, position);
			break;
        default:
            break;
		}
	}
}
