/*
 * A Dialog built on the items_dialog layout with a title, a container for caller views and
 * optional OK and cancel buttons. The constructor inflates the content before configureWindow and
 * initViews run, because both use the window and views it creates. Buttons hidden by setButtons
 * reserve no space; shown ones pad the custom area, and either click calls its listener and then
 * cancels the dialog.
 */
package com.ralrebex.mikecrm.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.AndroidUtils;

public class SystemAlertDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    protected OnClickListener okListener;
    protected OnClickListener cancelListener;

    protected ViewGroup customView;
    protected ViewGroup bottomLayout;
    protected TextView titleText;
    protected Button okButton;
    protected Button cancelButton;

    public SystemAlertDialog(Context context, String title) {
        super(context, R.style.Theme_Mike_BaseDialog);
        this.context = context;
        setContentView(R.layout.items_dialog);
        configureWindow();
        initViews();
        setTitleText(title);
    }

    protected void configureWindow() {
        getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setWindowAnimations(R.style.Theme_Mike_ItemDialog_Animation);
        // When getMiuiVersion matches versionV5 or versionV6 the window type is TYPE_TOAST;
        // otherwise it is TYPE_SYSTEM_ALERT.
        if (!AndroidUtils.getMiuiVersion().equals(AndroidUtils.versionV6) && !AndroidUtils.getMiuiVersion().equals(AndroidUtils.versionV5)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        this.setCanceledOnTouchOutside(false);

    }

    protected void initViews() {
        customView = (ViewGroup) findViewById(R.id.custom_view);
        bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
        titleText = (TextView) findViewById(R.id.title_left_text);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        // A null or empty title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public void addCustomView(View view) {
        customView.addView(view);
    }

    public  void setDialogWidthMargin(float margin){
        // Width is the screen width minus the margin on both sides; the float is truncated first,
        // so if dpToPx(16) returns 48, margins 16 and 16.9 both give 1080 - 96 = 984 on a 1080 px
        // screen.
        getWindow().getAttributes().width = AndroidUtils.getScreenWidth() - AndroidUtils.dpToPx((int)margin)*2;
    }

    public void setButtons(String okText, OnClickListener okListener, String cancelText,
                           OnClickListener cancelListener) {
        boolean show = false;
        // An empty label hides the button with GONE; nothing here makes it visible again, so a
        // later call with text only sets the text.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            show = true;
        } else {
            okButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            show = true;
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (show) {
            // measure(0, 0) passes UNSPECIFIED specs, giving the button bar's natural height,
            // which becomes bottom padding on the custom area.
            bottomLayout.measure(0, 0);
            int height = bottomLayout.getMeasuredHeight();
            customView.setPadding(0, 0, 0, height);
        }
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(this,0);
                }
                break;
            case R.id.ok:
                if (okListener != null) {
                    okListener.onClick(this,0);
                }
                break;
        }
        // cancel runs after either button's listener, or with no listener at all, so both buttons
        // close the dialog.
        cancel();
    }
}
