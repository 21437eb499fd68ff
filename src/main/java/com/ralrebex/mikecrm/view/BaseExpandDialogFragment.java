package com.ralrebex.mikecrm.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralrebex.mikecrm.R;

/**
 * The base class to show dialog fragment; sub-classes override applyDialogLayout() to set
 * necessary parameters, such as: width, height, gravity, touchable by user.
 */
public abstract class BaseExpandDialogFragment extends DialogFragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is built, so the style takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mike_BaseDialog);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so getDialog() is non-null here.
        applyDialogLayout();
    }
    
    /**
     * Defaults are a centred, wrap-content window that a touch outside cancels. Subclasses call
     * this first, then overwrite fields.
     */
    protected void applyDialogLayout() {
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        getDialog().setCanceledOnTouchOutside(true);
    }
}
