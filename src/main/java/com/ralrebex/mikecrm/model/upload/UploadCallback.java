/*
 * Carries one item and its list position through an asynchronous request. It keeps the JSON result
 * from onSuccess and, in onFinish, hands it to the manager's contact-check or upload handler
 * according to mode.
 */
package com.ralrebex.mikecrm.model.upload;

import android.content.Context;

import com.ralrebex.mikecrm.entities.PendingUploadItem;
import com.ralrebex.mikecrm.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UploadCallback extends ResponseCallback {

    final PendingUploadManager owner;
    int mode;
    int index;

    /**
     * Stays null when onSuccess is not called, and both handlers treat null as failure that ends
     * the pass.
     */
    JSONObject response = null;
    Context context = null;
    PendingUploadItem item = null;

    public UploadCallback(PendingUploadManager owner,
                          int mode, Context context, PendingUploadItem item, int index) {
        this.owner = owner;
        this.mode = mode;
        this.context = context;
        this.item = item;
        this.index = index;
    }

    @Override
    public void onSuccess(JSONObject result) {
        response = result;
    }

    @Override
    public void onFinish() throws JSONException {
        // 如果是上传模式，则进行后续的上传处理
        if (mode == 1) {
            owner.onUploadResponse(response, context, item, index);
        } else if (mode == 0) {
            // 如果是检查联系人是否存在，则进行后续联系人存在的处理
            owner.onContactCheckResponse(response, context, item, index);
        }
    }

}
