/*
 * A plain dialog that the back key or an outside touch can cancel. Any click routed to it reports
 * the clicked view's id to clickListener, if set, and then dismisses the dialog without running a
 * cancel listener.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.view.View;

public class GuideViewCopy extends BaseExpandDialog implements View.OnClickListener {
    
    protected PositiveClickListener clickListener;
    
    public GuideViewCopy(Context context) {
        super(context);
    }
    
    @Override
    public void show() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        super.show();
    }
    
    @Override
    public void onClick(View v) {
        
        if (clickListener != null) {
            clickListener.onClick(this, v.getId());
        }
        
        dismiss();
    }

}
