package com.ralrebex.mikecrm.home.contact;

import android.view.View;

import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ContactDetailCallback extends ResponseCallback
{

    JSONObject result;
    final ContactDetailActivity activity;
    int type;
    int historyType;

    public ContactDetailCallback(ContactDetailActivity activity, int type, int historyType)
    {
        this.activity = activity;
        this.type = type;
        this.historyType = historyType;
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
        // Type codes: 0 contact, 1 groups, 2 modify, 3 history (the only one using historyType), 4
        // add note, 5 QR. Any other value calls no handler.
        if (type == 0)
            activity.handleContactResponse(result);
        else if (1 == type)
            activity.handleGroupsResponse(result);
        else if (type == 2)
            activity.handleModifyResponse(result);
        else if (type == 3)
            activity.handleHistoryResponse(result, historyType);
        else if (type == 4)
            activity.handleAddNoteResponse(result);
        else if (type == 5)
            activity.handleQrResponse(result);
        // The bar is hidden whichever type ran.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
