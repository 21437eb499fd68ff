package com.ralrebex.mikecrm.home.contact;

import android.view.View;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SearchContactCallback extends ResponseCallback
{

    JSONObject result;
    String keyword;
    int type;
    final SearchContactAcitivity activity;

    public SearchContactCallback(SearchContactAcitivity activity, String keyword, int type)
    {
        this.activity = activity;
        this.keyword = keyword;
        this.type = type;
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
        // Type 0 passes the search result with its keyword and hides progressBar. Type 1 passes
        // the count and hides exampleProgress. Other types do nothing.
        if (type == 0)
        {
            activity.handleSearchResult(result, keyword);
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
        else if (type == 1)
        {
            activity.handleCountResult(result);
            activity.exampleProgress.setVisibility(View.GONE);
        }
    }
}
