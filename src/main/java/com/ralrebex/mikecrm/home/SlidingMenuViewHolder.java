package com.ralrebex.mikecrm.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.view.RedTipTextView;

/**
 * Caches one menu row's views. The badge is a RedTipTextView.
 */
class SlidingMenuViewHolder {
	ImageView icon;
	RedTipTextView badge;
	TextView label;
	
	final SlidingMenuAdapter adapter;
	
	SlidingMenuViewHolder(SlidingMenuAdapter adapter) {
		this.adapter = adapter;
	}
}
