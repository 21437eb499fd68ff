package com.ralrebex.mikecrm.view;

import android.app.Dialog;

/**
 * The base class of the dialogs; sub-classes override show() to set
 * setCanceledOnTouchOutside(), setCancelable()
 */
public abstract class BaseExpandDialog extends Dialog {
    
    protected BaseExpandDialog() {
        // Passes a null Context up to Dialog.
        super(null);
    }
}
