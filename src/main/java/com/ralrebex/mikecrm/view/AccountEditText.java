/*
 * An EditText whose right compound drawable (the XML one, or a fallback eye icon) acts as a
 * button. Releasing a touch over that drawable calls the registered ActionCallback. Releasing
 * anywhere else focuses the field and shows the keyboard. The view registers itself as its own
 * touch listener, so onTouch sees each event before EditText's own handling. An ACTION_OUTSIDE
 * event over the icon sets outsideTouched, which suppresses the next icon action and is then
 * cleared.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.LogUtils;

/**
 * EditText which reports taps on its right drawable.
 */
public class AccountEditText extends EditText implements View.OnTouchListener, AdapterView.OnItemClickListener {
    
    private Drawable rightDrawable = null;

    private ActionCallback rightCompoundListener = null;
    
    public boolean outsideTouched;
    
    public AccountEditText(Context context) {
        this(context, null);
    }
    
    public AccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    
    public AccountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcon(context);
    }
    
    private void initIcon(Context context) {
        // Index 2 of getCompoundDrawables is the right drawable, in left, top, right, bottom
        // order.
        rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable == null) {
            rightDrawable = getResources().getDrawable(R.drawable.password_eye_icon);
        }
        
        setOnTouchListener(this);
        // setCompoundDrawables does not size drawables itself, so without these bounds the icon
        // would draw at zero size once setRightIconVisible shows it.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE: {
                LogUtils.debug("Action: action_outside");
                if (isTouchOnRightIcon(event.getX())) {
                    outsideTouched = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                LogUtils.debug("Action: action_up");
                // Only acts while the right drawable is shown; with the icon hidden, every release
                // falls through to normal EditText handling.
                if (getCompoundDrawables()[2] != null) {
                    boolean touchable = isTouchOnRightIcon(event.getX());
                    if (touchable && rightCompoundListener != null) {
                        // Skip the action when an outside touch was seen over the icon.
                        if (!outsideTouched) {
                            rightCompoundListener.onAction();
                        }
                        outsideTouched = false;
                        // Returning true from a touch listener consumes the release, so EditText's
                        // onTouchEvent never sees it.
                        return true;
                    }

                    if (!touchable) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                        requestFocus();
                        AndroidUtils.showKeyboard(this);
                    }
                }
                break;
        }
        // False lets EditText's own onTouchEvent handle the event as usual.
        return false;
    }
    
    public boolean isTouchOnRightIcon(float x) {
        // The icon band lies between the inner edge of the total right padding and the plain right
        // padding. For example, width 400, total padding 60 and padding 10 give x in (340, 390),
        // with both ends excluded.
        return x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
    }
    
    public void setRightIconVisible(boolean visible) {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                visible ? rightDrawable : null, getCompoundDrawables()[3]);
    }
    
    public void setOnRightCompoundListener(ActionCallback listener) {
        rightCompoundListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
