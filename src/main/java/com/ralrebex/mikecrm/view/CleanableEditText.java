/*
 * An EditText whose right drawable is a clear button, shown only while the field has focus and
 * holds text. Releasing a touch over that button empties the text. onFocusChange records the focus
 * flag and sets the icon for the new state. onTextChanged updates the icon only while that flag is
 * set, so text changes in an unfocused field leave the icon hidden.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralrebex.mikecrm.R;

/**
 * EditText widget which can be cleared by one button input.
 */
public class CleanableEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    
    private Drawable clearIcon = null;
    private boolean focused = false;
    
    public CleanableEditText(Context context) {
        this(context, null);
    }
    
    public CleanableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    
    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }
    
    private void initClearIcon() {
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.clean_edit_btn);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        
        // Height in pixels is the icon's height plus 20, so the icon fits inside the field.
        setHeight(clearIcon.getIntrinsicHeight() + 20);
        
        // Starts hidden; the focus and text listeners attached next decide when it appears.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Same band test as in AccountEditText: x must fall between the total right
                // padding edge and the plain right padding edge.
                boolean touchable = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Emptying the text fires onTextChanged with length 0, which hides the icon
                    // while focused.
                    this.setText("");
                }
            }
        }
        // Always passed on to super, so cursor placement and focus still work after clearing.
        return super.onTouchEvent(event);
    }
    
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            // On gaining focus, the icon appears only if text is already present.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }
    
    protected void setClearIconVisible(boolean visible) {
        Drawable clearIcon = visible ? this.clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
    }
}
