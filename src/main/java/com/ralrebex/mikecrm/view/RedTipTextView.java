package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label that can carry a red dot after its text: setVisibility(1) shows the dot, 0 (VISIBLE)
 * clears it; the text stays visible either way. Other values hide the view as usual.
 */
public class RedTipTextView extends TextView {

    private boolean showTip = false;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedTipTextView(Context context) {
        this(context, null);
    }

    public RedTipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RedTipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tipPaint.setColor(Color.RED);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == 1 || visibility == VISIBLE) {
            showTip = visibility == 1;
            super.setVisibility(VISIBLE);
            invalidate();
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showTip) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            float textWidth = getPaint().measureText(getText().toString());
            float x = Math.min(getCompoundPaddingLeft() + textWidth + radius * 2, getWidth() - radius);
            canvas.drawCircle(x, getHeight() / 2f - radius * 2, radius, tipPaint);
        }
    }
}
