/*
 * Stores the response from onSuccess and, when the request finishes, closes the progress dialog
 * and then passes the result to the activity's sync handler.
 */
package com.ralrebex.mikecrm.home.contact;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ImportContactCallback extends ResponseCallback
{

    final ImportContactActivity activity;
    /**
     * Stays null if onSuccess never runs, and handleSyncResponse then receives null.
     */
    JSONObject result = null;

    ImportContactCallback(ImportContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response)
    {
        result = response;
    }

    @Override
    public void onFinish()
        throws JSONException
    {
        // The dialog is dismissed first, so it closes even if the handler throws JSONException.
        activity.progressDialog.dismiss();
        activity.handleSyncResponse(result);
    }
}
