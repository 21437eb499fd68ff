package com.ralrebex.mikecrm.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The base class of the dialogs; sub-classes override show() to set
 * setCanceledOnTouchOutside(), setCancelable()
 */
public abstract class BaseExpandDialog extends Dialog {
    
    protected BaseExpandDialog(Context context) {
        super(context);
    }
}
