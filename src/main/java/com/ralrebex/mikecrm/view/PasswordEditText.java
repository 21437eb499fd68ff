/*
 * A password field with an eye icon on the right that shows the password only while the icon is
 * held down. The icon is visible only while the field has focus and holds text; the focus and
 * text-change callbacks toggle it. onTouchEvent switches to a visible-password input type on a
 * press inside the icon and back to a hidden password on the next release.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralrebex.mikecrm.R;

public class PasswordEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable eyeIcon;
    private boolean focused;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable: one set in the layout becomes the eye icon, and otherwise
        // the default resource is used.
        eyeIcon = getCompoundDrawables()[2];
        if (eyeIcon == null) {
            eyeIcon = getResources().getDrawable(R.drawable.password_eye_icon);
        }
        // setCompoundDrawables draws the drawable at its own bounds, so they are set once here to
        // its intrinsic size.
        eyeIcon.setBounds(0, 0, eyeIcon.getIntrinsicWidth(), eyeIcon.getIntrinsicHeight());
        setEyeIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area lies between the text area and the right padding. With width 600,
                // padding 20 and total right padding 80, a press with x between 520 and 580 hits
                // the icon.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // A press on the icon is not passed to the EditText, and returning true keeps
                    // the rest of the gesture coming here.
                    setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setSelection(getText().length());
                } else {
                    setSelection(getText().length());
                    result = super.onTouchEvent(event);
                }
            } else {
                setSelection(getText().length());
                result = super.onTouchEvent(event);
            }
        } else {
            // Any later release restores the hidden password type, wherever the finger is lifted.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Every touch event moves the cursor back to the end of the text.
            setSelection(getText().length());
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            boolean hasText = getText().length() > 0;
            setEyeIconVisible(hasText);
        } else {
            setEyeIconVisible(false);
        }
    }

    protected void setEyeIconVisible(boolean visible) {
        Drawable right = visible ? eyeIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes while the field is unfocused, such as setText from code, leave the icon
        // hidden.
        if (focused) {
            setEyeIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
