package com.ralrebex.mikecrm.home.contact;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

// Referenced classes of package com.ralrebex.mikecrm.home.contact:
//            ExportContactActivity

class ExportContactCallback extends ResponseCallback
{

    JSONObject result;
    final ExportContactActivity activity;
    String path;
    int type;

    public ExportContactCallback(ExportContactActivity a, String p, int t)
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
        // 0 hands the result and path to the search handler, 1 to the sync handler, and other
        // values do nothing. result is null if onSuccess never ran.
        if (type == 0)
            activity.onSearchResponse(result, path);
        else if (type == 1)
            activity.onSyncResponse(result);
    }
}
