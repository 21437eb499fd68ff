package com.ralrebex.mikecrm.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a FormRequest: onSuccess with the parsed reply, then onFinish, which also runs
 * alone when the request fails.
 */
public abstract class ResponseCallback{

	public abstract void onSuccess(JSONObject response);

	public abstract void onFinish() throws JSONException;
}
