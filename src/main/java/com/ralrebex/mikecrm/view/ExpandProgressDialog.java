package com.ralrebex.mikecrm.view;

public class ExpandProgressDialog extends BaseExpandDialog {
    
    @Override
    public void show() {
        super.show();
        // Set after super.show(), so this dialog cannot be dismissed by an outside touch.
        setCanceledOnTouchOutside(false);
    }
}
