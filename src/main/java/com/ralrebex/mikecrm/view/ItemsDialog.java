/*
 * A dialog with a content area, a bottom bar of two optional buttons and title actions, each
 * routed to its own NegativeClickListener. show requires leftButton, rightButton, bottomBar and
 * contentContainer to be set. It hides any button with empty text and pads the content by the
 * bar's measured height so the buttons don't cover it. Clicks on the title icon, title text or
 * cancel button set dismissOnClick and cancel the dialog. Item clicks cancel only when
 * itemClickListener exists.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.ralrebex.mikecrm.R;

public class ItemsDialog extends BaseExpandDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    
    protected NegativeClickListener itemClickListener;
    protected Button leftButton;
    protected Button rightButton;
    protected ViewGroup contentContainer;
    protected ViewGroup bottomBar;
    protected NegativeClickListener confirmListener;
    protected NegativeClickListener cancelListener;
    protected NegativeClickListener rightTextListener;
    protected NegativeClickListener rightIconListener;
    /**
     * This class never resets it, so after any cancel-type click, later ok clicks also cancel the
     * dialog.
     */
    protected boolean dismissOnClick;
    
    public ItemsDialog(Context context) {
        super(context);
    }
    
    @Override
    public void show() {
        if (TextUtils.isEmpty(rightButton.getText())) {
            rightButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(leftButton.getText())) {
            leftButton.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(rightButton.getText()) || !TextUtils.isEmpty(leftButton.getText())) {
            // A measure spec of 0 is UNSPECIFIED in both directions, giving the bar's natural
            // height before layout.
            bottomBar.measure(0, 0);
            int btnHeight = bottomBar.getMeasuredHeight();
            contentContainer.setPadding(0, 0, 0, btnHeight);
        }
        
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.Theme_Mike_ItemDialog_Animation);
        
        super.show();
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemClickListener != null) {
            // Passes the adapter position as the code; with no listener the dialog stays open.
            itemClickListener.onClick(this, position);
            cancel();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_icon:
                dismissOnClick = true;
                if (rightIconListener != null) {
                    // Title actions report -1, cancel reports 1 and ok reports 0.
                    rightIconListener.onClick(this, -1);
                }
                break;
            case R.id.title_right_text:
                dismissOnClick = true;
                if (rightTextListener != null) {
                    rightTextListener.onClick(this, -1);
                }
                break;
            case R.id.cancel:
                dismissOnClick = true;
                if (cancelListener != null) {
                    cancelListener.onClick(this, 1);
                }
                break;
            case R.id.ok:
                // ok does not set dismissOnClick, so the dialog stays open unless the flag was
                // already set.
                if (confirmListener != null) {
                    confirmListener.onClick(this, 0);
                }
                break;
            default:
                break;
        }
        
        if (dismissOnClick) {
            cancel();
        }
    }
}
