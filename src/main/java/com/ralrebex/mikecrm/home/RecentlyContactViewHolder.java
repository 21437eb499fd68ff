package com.ralrebex.mikecrm.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one recent-contact row's views. The view fields are assigned after construction.
 */
class RecentlyContactViewHolder {
	ImageView avatar;
	TextView title;
	TextView subtitle;
	TextView time;
	TextView status;
	TextView count;
	ViewGroup container;
	TextView phone;
	TextView email;
	
	final RecentlyContactAdapter adapter;
	
	RecentlyContactViewHolder(RecentlyContactAdapter adapter) {
		this.adapter = adapter;
	}
}
