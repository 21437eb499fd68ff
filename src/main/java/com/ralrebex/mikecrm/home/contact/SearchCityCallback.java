/*
 * Keeps the response from onSuccess and, when the request finishes, passes it to the activity's
 * city handler and then hides the activity's progress bar.
 */
package com.ralrebex.mikecrm.home.contact;

import android.view.View;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SearchCityCallback extends ResponseCallback
{

    final SearchCityActivity activity;
    /**
     * Only onSuccess sets this field.
     */
    JSONObject result = null;

    SearchCityCallback(SearchCityActivity activity)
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
        // result is null if onSuccess never ran. The bar is hidden afterwards.
        activity.handleCityResult(result);
        // This line is not reached if handleCityResult throws JSONException, so the bar then stays
        // visible.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
