package com.ralrebex.mikecrm.home;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;

import java.util.Map;

/**
 * Routes a finished feed request back to the adapter by type. result is still null here if
 * onSuccess never ran. The row is kept, and its position is looked up again when the answer
 * comes, since rows may have been removed or reloaded meanwhile (-1 once it is gone).
 */
class FeedsAdapterTask extends ResponseCallback {
	final FeedsAdapter adapter;
	JSONObject result = null;
	int type;
	int position;
	final Map<String,String> row;
	
	public FeedsAdapterTask(FeedsAdapter adapter, int type, int position) {
        this.adapter = adapter;
        this.type = type;
        this.position = position;
        this.row = adapter.items.get(position);
    }
	
	@Override
	public void onSuccess(JSONObject response) {
		this.result = response;
	}
	
	@Override
	public void onFinish() throws JSONException {
		position = adapter.items.indexOf(row);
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
