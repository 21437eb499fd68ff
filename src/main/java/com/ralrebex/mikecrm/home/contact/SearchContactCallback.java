package com.ralrebex.mikecrm.home.contact;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SearchContactCallback extends ResponseCallback
{

    JSONObject result;
    String path;
    int type;
    final SearchContactAcitivity activity;

    public SearchContactCallback(SearchContactAcitivity a, String p, int t)
    {
        result = null;
        path = null;
        activity = a;
        path = p;
        type = t;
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
        // Type 0 passes the search result with its path and hides progressBar (4 is INVISIBLE).
        // Type 1 passes the count and hides exampleProgress (8 is GONE). Other types do nothing.
        if (type == 0)
        {
            activity.handleSearchResult(result, path);
            activity.progressBar.setVisibility(4);
        }
        else if (type == 1)
        {
            activity.handleCountResult(result);
            activity.exampleProgress.setVisibility(8);
        }
    }
}
