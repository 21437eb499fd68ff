package com.ralrebex.mikecrm.home.contact;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ExportContactCallback extends ResponseCallback
{

    JSONObject result;
    final ExportContactActivity activity;
    String keyword;
    int type;

    public ExportContactCallback(ExportContactActivity activity, String keyword, int type)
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
        // 0 hands the result and keyword to the search handler, 1 to the sync handler, and other
        // values do nothing. result is null if onSuccess never ran.
        if (type == 0)
            activity.onSearchResponse(result, keyword);
        else if (type == 1)
            activity.onSyncResponse(result);
    }
}
