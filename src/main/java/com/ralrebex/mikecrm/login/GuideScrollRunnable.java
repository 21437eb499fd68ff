/*
 * Moves three stacked arrows upward on the guide screen. Each run lays them out around arrowY,
 * moves arrowY up one arrow height and reposts itself on the activity's handler every 180 ms,
 * until its callbacks are removed.
 */
package com.ralrebex.mikecrm.login;

class GuideScrollRunnable implements Runnable {
	final NewGuideActivity guideActivity;

	GuideScrollRunnable(NewGuideActivity guideActivity) {
		this.guideActivity = guideActivity;
	}

	@Override
	public void run() {
		guideActivity.arrowView1.layout(guideActivity.arrowLeft,
				guideActivity.arrowY - guideActivity.arrowHeight - 1,
				guideActivity.arrowRight, guideActivity.arrowY - 1);
		guideActivity.arrowView2.layout(guideActivity.arrowLeft,
				guideActivity.arrowY, guideActivity.arrowRight,
				guideActivity.arrowY + guideActivity.arrowHeight);
		guideActivity.arrowView3.layout(guideActivity.arrowLeft,
				guideActivity.arrowY + guideActivity.arrowHeight + 1,
				guideActivity.arrowRight, guideActivity.arrowY
						+ guideActivity.arrowHeight * 2 + 1);

		guideActivity.arrowY -= guideActivity.arrowHeight;

		// With arrowTop 100 and height 20, the stack is laid out at arrowY 100, 80, … -60, and the
		// step to -80 wraps straight back to 100.
		if (guideActivity.arrowY + guideActivity.arrowHeight * 3 < 0)
			guideActivity.arrowY = guideActivity.arrowTop;

		guideActivity.handler.postDelayed(this, 180L);

	}
}
