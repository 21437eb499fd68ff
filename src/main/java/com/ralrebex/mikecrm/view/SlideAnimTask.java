/*
 * Background animation for SlidingLayout's panel: starting from the current leftMargin,
 * doInBackground adds the given step every 15 ms, publishing each value until the margin clamps at
 * 0 or at -(contentWidth - menuOffset). The UI thread applies each published margin to leftPanel
 * and mirrors it as rightPanel's right margin, fading the shadow with distance. A positive step
 * ends with menuOpen false, a negative one with menuOpen true, and both clear moving.
 */
package com.ralrebex.mikecrm.view;

import android.os.AsyncTask;

class SlideAnimTask extends AsyncTask<Integer, Integer, Integer> {

    final SlidingLayout layout;

    SlideAnimTask(SlidingLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Integer doInBackground(Integer... increment) {
        return animateMargin(increment);
    }

    @Override
    protected void onPostExecute(Integer margin) {
        applyMargin(margin);
    }

    @Override
    protected void onProgressUpdate(Integer... margins) {
        updateMargin(margins);
    }

    protected Integer animateMargin(Integer... increment) {

        int margin = layout.leftMarginParams.leftMargin;
        while (true) {
            margin += increment[0];
            // With contentWidth 924 and menuOffset 156 the travel is 768 px, so a step of 30 from
            // -768 reaches 0 after 26 publications.
            if (margin < -(layout.contentWidth-layout.menuOffset)) {
                margin = -(layout.contentWidth-layout.menuOffset);
                publishProgress(margin);
                break;
            }
            if (margin > 0) {
                margin = 0;
                publishProgress(margin);
                break;
            }
            publishProgress(margin);
            layout.sleep(15);
        }

        if (increment[0] > 0) {
            layout.contentVisible = false;
            layout.menuOpen = false;
        } else {
            layout.contentVisible = true;
            layout.menuOpen = true;
        }
        layout.moving = false;

        return margin;
    }

    protected void updateMargin(Integer... margins) {
        layout.leftMarginParams.leftMargin = margins[0];
        layout.leftPanel.setLayoutParams(layout.leftMarginParams);
        layout.rightParams.rightMargin = Math.abs(layout.leftMarginParams.leftMargin);
        layout.rightPanel.setLayoutParams(layout.rightParams);

        // set background
        float shadowFraction = Math.abs(layout.leftMarginParams.leftMargin) / (float) (1.5 * (layout.contentWidth-layout.menuOffset));
        // Alpha reaches about 170 of 255 at full travel, since the divisor is 1.5 times the
        // travel.
        if (layout.shadowView.getBackground() != null) {
            layout.shadowView.getBackground().setAlpha((int) (shadowFraction * 255));
            layout.shadowView.invalidate();
        }

        layout.releaseLeftTouch();
    }

    protected void applyMargin(Integer margin) {
        // Reapplies the clamped end value on the UI thread; the shadow alpha stays as the last
        // progress update set it.
        layout.leftMarginParams.leftMargin = margin;
        layout.leftPanel.setLayoutParams(layout.leftMarginParams);
        layout.rightParams.rightMargin = Math.abs(layout.leftMarginParams.leftMargin);
        layout.rightPanel.setLayoutParams(layout.rightParams);
    }
}
