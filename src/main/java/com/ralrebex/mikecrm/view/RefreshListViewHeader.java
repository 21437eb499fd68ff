/*
 * Pull-down header whose inflated container starts at height 0 and is grown through
 * setVisiableHeight. setState moves between 0 (normal), 1 (ready) and 2 (loading), swapping the
 * arrow for a progress bar when loading and flipping the arrow with two 180 ms rotations between
 * normal and ready.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;

public class RefreshListViewHeader extends LinearLayout {
	
	private LinearLayout container;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private TextView hintText;
	// 0: normal, 1: ready, 2: loading
	private int state = 0;

	private Animation rotateUp;
	private Animation rotateDown;

	private final int animDuration = 180;


	public RefreshListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	
	private void initView(Context context) {
		// Height 0 keeps the header invisible until a caller sets a positive visible height.
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header, null);
		this.addView(container, params);
		
		// Bottom gravity keeps the container against the bottom edge of this layout.
		this.setGravity(Gravity.BOTTOM);
		
		arrowView = (ImageView) findViewById(R.id.listview_header_arrow);
		hintText = (TextView) findViewById(R.id.listview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.listview_header_progressbar);
		
		// Both rotations pivot on the arrow's center; fillAfter keeps the arrow where the
		// animation ended, which is why rotateDown starts at -180 to undo rotateUp.
		rotateUp = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(animDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(animDuration);
		rotateDown.setFillAfter(true);
	}
	
	
	public void setState(int state) {
		// Repeating the current state is a no-op, so an arrow animation is never restarted for the
		// same state.
		if (state == this.state) return;
		
		if (state == 2) {	
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);	
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch (state) {
		case 0:
			// Returning from ready rotates the arrow back; returning from loading drops any
			// leftover rotation instead.
			if (this.state == 1) {
				arrowView.startAnimation(rotateDown);
			}
			if (this.state == 2) {
				arrowView.clearAnimation();
			}
			hintText.setText(R.string.listview_header_hint_normal);
			break;
		case 1:
			if (this.state != 1) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUp);
				hintText.setText(R.string.listview_header_hint_ready);
			}
			break;
		case 2:
			hintText.setText(R.string.listview_header_hint_loading);
			break;
		}
		
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, e.g. -20 collapses the header fully.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
		params.height = height;
		container.setLayoutParams(params);
	}

	public int getVisiableHeight() {
		// Returns the last laid-out height, which can lag a height just set until the next layout
		// pass.
		return container.getHeight();
	}
}
