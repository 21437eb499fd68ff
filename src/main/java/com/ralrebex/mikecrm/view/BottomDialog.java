/*
 * A dialog that cancels on outside touches and opens with a bottom slide animation. Any click
 * routed to it reports the clicked view's id to itemClickListener, if set, and then cancels the
 * dialog.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.view.View;

import com.ralrebex.mikecrm.R;

/**
 * Show modal dialog in bottom of the screen
 */
public class BottomDialog extends BaseExpandDialog implements View.OnClickListener {
    
    protected ConfirmClickListener itemClickListener;
    
    public BottomDialog(Context context) {
        super(context);
    }
    
    @Override
    public void show() {
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.Theme_Mike_BottomDialog_Animation);
        super.show();
    }
    
    @Override
    public void onClick(View v) {
        
        if (itemClickListener != null) {
            itemClickListener.onClick(this, v.getId());
        }
        
        // cancel rather than dismiss, so any OnCancelListener on the dialog also runs.
        cancel();
    }
}
