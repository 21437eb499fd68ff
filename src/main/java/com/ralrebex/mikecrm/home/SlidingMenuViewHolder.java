package com.ralrebex.mikecrm.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.view.RedTipTextView;

/**
 * Caches one menu row's views. The title is a RedTipTextView, which can carry the badge dot.
 */
class SlidingMenuViewHolder {
	ImageView icon;
	RedTipTextView title;
	TextView label;
	
	final SlidingMenuAdapter adapter;
	
	SlidingMenuViewHolder(SlidingMenuAdapter adapter) {
		this.adapter = adapter;
	}
}
