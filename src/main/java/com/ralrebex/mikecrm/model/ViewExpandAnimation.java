package com.ralrebex.mikecrm.model;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ralrebex.mikecrm.view.ActionCallback;

public class ViewExpandAnimation extends Animation{
	
	private View target;
	private int startMargin;
	private int endMargin;
	private LinearLayout.LayoutParams layoutParams;
	private ActionCallback listener;
	
	/**
	 * Slides the target (in a LinearLayout) by its bottom margin: from 0 it collapses to minus its
	 * height, otherwise it expands back to 0. The listener, if any, runs at the end.
	 */
	public ViewExpandAnimation(View target, ActionCallback listener){
		this.target = target;
		this.listener = listener;
		layoutParams = (LinearLayout.LayoutParams)target.getLayoutParams();
		startMargin = layoutParams.bottomMargin;
		endMargin = startMargin == 0 ? -target.getHeight() : 0;
		target.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t){
		
		super.applyTransformation(interpolatedTime, t);

		// Process animation
		if(interpolatedTime < 1.0f){
			// Example: with start 0, end -100 and time 0.5, the bottom margin is -50.
			layoutParams.bottomMargin = startMargin
					+ (int)((endMargin - startMargin) * interpolatedTime);
			
			target.requestLayout();
		}else{
			layoutParams.bottomMargin = endMargin;
			target.requestLayout();
			
			// A nonzero end margin hides the view at the end; ending at 0 leaves it visible.
			if(endMargin != 0){
				target.setVisibility(View.GONE);
			}
			
			if(listener != null){
				listener.onAction();
			}
		}
	}
	
}
