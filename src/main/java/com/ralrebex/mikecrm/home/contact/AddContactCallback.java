/*
 * Keeps the JSON response from onSuccess and, when the request finishes, passes it to the
 * activity's submit handler and then hides the activity's progress bar.
 */
package com.ralrebex.mikecrm.home.contact;

import android.view.View;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AddContactCallback extends ResponseCallback
{

    /**
     * Stays null if onSuccess never runs, and onSubmitResult then receives that null.
     */
    JSONObject result = null;
    final AddContactActivity activity;

    AddContactCallback(AddContactActivity activity)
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
        // The handler runs first, so if it throws JSONException the progress bar stays visible.
        activity.onSubmitResult(result);
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
