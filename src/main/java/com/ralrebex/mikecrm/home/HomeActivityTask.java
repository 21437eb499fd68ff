/*
 * Keeps the reply to a home-screen request. When the request finishes, the reply goes to the
 * activity only for type 1.
 */
package com.ralrebex.mikecrm.home;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrebex.mikecrm.net.ResponseCallback;
import com.ralrebex.mikecrm.util.ToastUtils;

class HomeActivityTask extends ResponseCallback {
    final HomeActivity activity;
    JSONObject result = null;
    int type = -1;

    public HomeActivityTask(HomeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onSuccess(JSONObject response) {
        this.result = response;
    }

    @Override
    public void onFinish() throws JSONException {
        if (type == 1) {
            // result is still null here if onSuccess never ran.
            activity.handleResponse(result);
        }
        // Reached for every type, so the progress dialog closes whether or not a response was
        // handled.
        ToastUtils.dismissProgressDialog();
    }
    
}
