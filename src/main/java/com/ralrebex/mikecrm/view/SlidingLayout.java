/*
 * A horizontal LinearLayout whose second child (leftPanel) slides by changing its left margin
 * between 0 and -(contentWidth - menuOffset), while rightPanel's right margin mirrors the offset
 * and a shadow view's background fades with it. Touches from the views handed to bindLeft and
 * bindRight drag the margin directly, and on release SlideAnimTask animates it to one end, setting
 * menuOpen and clearing moving when done. bindLeft and bindRight must run before the first layout
 * and touch, because onLayout reads rightPanel and moves read shadowView. When an animation
 * finishes, menuOpen is true at the fully negative margin and false at 0.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.LogUtils;

public class SlidingLayout extends LinearLayout implements View.OnTouchListener {

    private View leftView;
    View leftPanel;
    View rightPanel;
    View shadowView;
    int contentWidth;
    int menuOffset = AndroidUtils.dpToPx(52); // 左侧留白宽度
    // Also written by SlideAnimTask's worker thread.
    volatile boolean menuOpen = false;
    volatile boolean moving;
    boolean contentVisible;

    private ViewGroup.MarginLayoutParams leftParams;
    ViewGroup.MarginLayoutParams rightParams;
    ViewGroup.MarginLayoutParams leftMarginParams;
    private float downX, downY;
    private float upX;
    private float moveX, moveY;

    private boolean touchStarted = false;
    private int touchSlop;
    private VelocityTracker velocityTracker;

    private View leftTouchView;
    private View touchView;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // menuOffset is already set by its field initializer here, so on a 1080 px screen with
        // dpToPx(52) returning 156, contentWidth is 924 and the travel (contentWidth - menuOffset)
        // is 768.
        int width = AndroidUtils.getScreenWidth();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 设置左侧面板宽度
        contentWidth =  width - menuOffset ;
    }
    public void bindLeft(View lTouchView, View rightPanel) {
        leftTouchView = lTouchView;
        this.rightPanel = rightPanel;

        leftTouchView.setOnTouchListener(this);
    }


    public void bindRight(View rTouchView, View shadowView) {
        touchView = rTouchView;
        touchView.setOnTouchListener(this);

        this.shadowView = shadowView;
        // A missing background is replaced by the white colour at alpha 0 so the fade code has a
        // drawable to change.
        if (shadowView.getBackground() == null) {
            shadowView.setBackgroundResource(R.color.white);
            shadowView.getBackground().setAlpha(0);
        }
    }

    public void animateOpen() {
        // A step of +30 drives the margin up to 0 and ends with menuOpen false; animateClose uses
        // -30 toward the negative end and ends with menuOpen true.
        new SlideAnimTask(this).execute(30);
    }

    public void animateClose() {
        new SlideAnimTask(this).execute(-30);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Params are captured only on a changed layout; until then leftPanel, leftMarginParams and
        // rightParams are null, so touch handling and animation need a completed layout first.
        if (changed) {
            LogUtils.debug("changed : " + changed);
            leftView = getChildAt(0);
            leftParams = (MarginLayoutParams) leftView.getLayoutParams();
            leftParams.width = contentWidth;
            leftView.setLayoutParams(leftParams);

            leftPanel = getChildAt(1);
            leftMarginParams = (MarginLayoutParams) leftPanel.getLayoutParams();
            leftMarginParams.width = contentWidth;
            leftPanel.setLayoutParams(leftMarginParams);


            rightParams = (MarginLayoutParams) rightPanel.getLayoutParams();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean consumed = true;
        // For the left_content view, events go unconsumed unless menuOpen, touches left of
        // menuOffset are swallowed, and the first touch at or past menuOffset becomes the drag
        // origin.
        if (v.getId() == R.id.left_content) {
            if (!menuOpen) {
                return false;
            }
            if (event.getRawX() >= menuOffset && !touchStarted) {
                downX = event.getRawX();
                downY = event.getRawY();
                touchStarted = true;

            } else if (event.getRawX() < menuOffset) {
                touchStarted = false;
                return consumed;
            }
        }

        // Each event reaching here is fed to the tracker so the velocity check on UP has data; UP
        // then recycles it.
        trackVelocity(event);

        int delta;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                moveY = event.getRawY();
                delta = (int) (moveX - downX);
                int deltaY = (int) (moveY - downY);

                // Swiping left
                if (delta <= 0 && (-delta > touchSlop || moving)) {
                    // sliding
                    if (!menuOpen) {
                        // A left drag with menuOpen false follows the finger: delta -300 gives
                        // leftMargin -300, clamped at -768 with the example travel; once open, the
                        // margin just stays at the negative end.
                        moving = true;
                        leftMarginParams.leftMargin = delta;
                        if (leftMarginParams.leftMargin < -(contentWidth-menuOffset)) {
                            leftMarginParams.leftMargin = -(contentWidth-menuOffset);
                        }
                    } else {
                        // Already open
                        leftMarginParams.leftMargin = -(contentWidth-menuOffset);
                    }
                    leftPanel.setLayoutParams(leftMarginParams);
                    rightParams.rightMargin = -leftMarginParams.leftMargin;
                    rightPanel.setLayoutParams(rightParams);
                }
                // Swiping right
                if (delta >= 0 && (delta > touchSlop || moving)) {
                    // A right drag starts only while vertical movement stays within touchSlop or a
                    // drag is already under way. When open, leftMargin = delta - travel, e.g. 300
                    // - 768 = -468, clamped at 0.
                    if (menuOpen && (moving || Math.abs(deltaY) <= touchSlop)) {
                        moving = true;
                        leftMarginParams.leftMargin = delta - (contentWidth-menuOffset);
                        if (leftMarginParams.leftMargin > 0) {
                            leftMarginParams.leftMargin = 0;
                        }
                    } else if (moving || Math.abs(deltaY) <= touchSlop) {
                        leftMarginParams.leftMargin = 0;
                    }
                    leftPanel.setLayoutParams(leftMarginParams);
                    rightParams.rightMargin = -leftMarginParams.leftMargin;
                    rightPanel.setLayoutParams(rightParams);
                }

                // 滑动
                float shadowFraction = Math.abs(leftMarginParams.leftMargin) / (float) (1.5 * (contentWidth-menuOffset));
                // Same fade as SlideAnimTask: a 384 px offset gives 384 / 1152 ≈ 0.33, alpha 85.
                if (shadowView.getBackground() != null) {
                    shadowView.getBackground().setAlpha((int) (shadowFraction * 255));
                    shadowView.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:

                upX = event.getRawX();
                delta = (int) (upX - downX);

                // Release after a drag: passing half the travel (384 px in the example) or
                // flicking faster than 200 px/s goes to the swiped-toward end; anything less
                // springs back to the end the drag started from.
                if (moving) {
                    // Swiping right
                    if (isSwipingRight()) {
                        if (shouldOpen()) {
                            animateOpen();
                        } else {
                            animateClose();
                        }
                    } else if (isSwipingLeft()) {
                        if (shouldClose()) {
                            animateClose();
                        } else {
                            animateOpen();
                        }
                    } else if (menuOpen) {
                        // Lifted at or behind the start point: back to where the drag began.
                        animateClose();
                    } else {
                        animateOpen();
                    }
                } else if (Math.abs(delta) < touchSlop && !menuOpen) {
                    animateClose();
                }
                recycleTracker();
                break;
        }


        // Outside the open left_content case, a drag clears pressed and focus state on both bound
        // views, and an open menu without a drag returns false so the event is left unconsumed.
        if (v.getId() != R.id.left_content || !menuOpen) {
            if (v.isEnabled()) {
                if (moving) {
                    releaseLeftTouch();
                    releaseRightTouch();
                } else if (menuOpen) {
                    consumed = false;
                }
            }
        }

        return consumed;

    }

    private boolean isSwipingLeft() {
        return upX - downX < 0 && !menuOpen;
    }

    private boolean isSwipingRight() {
        return upX - downX > 0 && menuOpen;
    }

    private boolean shouldOpen() {
        // travel / 2 uses integer division, e.g. 768 / 2 = 384; the velocity is the absolute
        // horizontal speed in pixels per second, so a fast flick either way qualifies.
        return upX - downX > (contentWidth-menuOffset) / 2 || getScrollVelocity() > 200;
    }

    private boolean shouldClose() {
        return downX - upX > (contentWidth-menuOffset) / 2 || getScrollVelocity() > 200;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private int getScrollVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

    private void recycleTracker() {
        // Released after each UP and obtained again lazily by trackVelocity.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Package-private so SlideAnimTask can call it on every progress update.
     */
    final void releaseLeftTouch() {
        if (leftTouchView != null) {
            leftTouchView.setPressed(false);
            leftTouchView.setFocusable(false);
            leftTouchView.setFocusableInTouchMode(false);
        }
    }
    private void releaseRightTouch() {
        if (touchView != null) {
            touchView.setPressed(false);
            touchView.setFocusable(false);
            touchView.setFocusableInTouchMode(false);
        }
    }

    public void syncMargins() {
        leftPanel.setLayoutParams(leftMarginParams);
        rightParams.rightMargin = -leftMarginParams.leftMargin;
        rightPanel.setLayoutParams(rightParams);
    }


    /**
     * Used by SlideAnimTask's worker loop between steps; an interrupt only cuts that pause short
     * and is printed.
     */
    void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
