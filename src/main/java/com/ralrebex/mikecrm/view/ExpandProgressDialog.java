/*
 * A dialog that turns off cancel-on-outside-touch once shown, so taps outside leave it open.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;

public class ExpandProgressDialog extends BaseExpandDialog {
    
    public ExpandProgressDialog(Context context) {
        super(context);
    }
    
    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
    }
}
