/*
 * Vertical index bar that draws the 27 strings of LETTERS in equal slots and maps the touch height
 * to a slot. Touches highlight the slot, report its letter to the LetterChangeListener and mirror
 * it in an optional TextView; lifting or cancelling clears the highlight and hides that TextView.
 * choosenIndex is shared between the touch handler and onDraw, with -1 meaning no selection.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;

public class SideBar extends View {
    /**
     * Static and non-final, so every SideBar shares this array; its length sets both slot height
     * and the touch mapping.
     */
    public static  String[] LETTERS =new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S","T","U","V","W","X","Y","Z","#"};

    private Context context = null;

    private TextView textView;

    private int choosenIndex = -1;

    private Paint paint = new Paint();

    private LetterChangeListener listener;

    public SideBar(Context context) {
        super(context);
        this.context = context;
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        int width = getWidth();
        // Integer slot height: with 540 px of padded height each of the 27 letters gets 20 px.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(context.getResources().getColor(R.color.side_bar_text_normal_color));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(context.getResources().getDimension(R.dimen.side_bar_text_size));
            if (i == choosenIndex) {
                paint.setColor(context.getResources().getColor(R.color.side_bar_text_choose_color));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // drawText takes a baseline, so each letter sits on the bottom of its slot: i = 2
            // draws at y = 60 with 20 px slots.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Resetting clears the highlight colour and fake bold, which is why the paint is
            // reconfigured at the top of each iteration.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choosenIndex;
        final LetterChangeListener listener = this.listener;
        // Uses the full view height, padding included: with height 540, y = 110 gives 110/540*27 =
        // 5.5, truncated to index 5 ("F"). Casting truncates toward zero, so y slightly above the
        // top, down to about -20, still yields index 0.
        final int index = (int) (y / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting the finger, or a parent taking the gesture, clears the selection and hides
                // the letter overlay.
                setBackgroundResource(R.color.transparent);
                choosenIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.color.side_bar_bg);
                // The listener and overlay fire only when the finger crosses into a different
                // slot; indexes outside the array are ignored.
                if (oldChoose != index) {
                    if (index >= 0 && index < LETTERS.length) {
                        if (listener != null) {
                            listener.onLetterChanged(LETTERS[index]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[index]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        choosenIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Always true, so the bar consumes every event of a gesture it receives.
        return true;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;

    }
}
