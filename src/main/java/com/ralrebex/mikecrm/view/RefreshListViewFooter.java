/*
 * A LinearLayout that inflates the listview_footer layout and exposes its progress bar, hint text
 * and content view as public fields. setState picks which of these are shown, while the margin and
 * collapse/expand methods change the content view's layout params to resize it.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;

public class RefreshListViewFooter extends LinearLayout {

	public ProgressBar progressBar = null;
	public TextView hintView = null;
	public View contentView = null;

	public RefreshListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		View contentoLayout = LayoutInflater.from(
				context).inflate(R.layout.listview_footer, null);
		this.addView(contentoLayout);
		contentoLayout
				.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar = (ProgressBar) contentoLayout
				.findViewById(R.id.listview_footer_progress);
		hintView = (TextView) contentoLayout
				.findViewById(R.id.listview_footer_hint);
		// contentView's params are later cast to LinearLayout.LayoutParams, so it must have a
		// LinearLayout parent in listview_footer.
		contentView = contentoLayout.findViewById(R.id.listview_footer_content);
	}

	// 1: ready, 2: loading, anything else: normal
	public void setState(int state) {
		// Both views are hidden first so a state change never leaves the progress bar showing from
		// an earlier loading state.
		hintView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);

		if (state == 1) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.listview_footer_hint_ready);
		} else if (state == 2) {
			hintView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hintView.setText(R.string.listview_footer_hint_loading);
		} else {
            hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.listview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, leaving the previous margin in place.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * A height of zero hides the content while the footer itself stays attached; expand restores
	 * wrap_content.
	 */
	public void collapse() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void expand() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

}
