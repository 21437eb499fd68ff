package com.ralrebex.mikecrm.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one feed row's views. The constructor only records the owning adapter; the view fields
 * are assigned afterwards.
 */
class FeedsViewHolder {
	ImageView avatar;
	TextView title;
	TextView time;
	TextView content;
	TextView summary;
	TextView location;
	TextView tag;
	TextView author;
	TextView extra;
	View divider;
	ImageButton moreButton;
	ImageButton shareButton;
	
	final FeedsAdapter adapter;
	
	FeedsViewHolder(FeedsAdapter adapter) {
		this.adapter = adapter;
	}
}
