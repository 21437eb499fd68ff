/*
 * Holds the views of one recent-contact row and the adapter that owns it. The view fields are
 * assigned from outside.
 */
package com.ralrebex.mikecrm.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class RecentlyContactViewHolder {
	ImageView typeIcon;
	TextView title;
	TextView subtitle;
	TextView brief;
	TextView userName;
	TextView time;
	ViewGroup detailLayout;
	TextView content;
	TextView formTitle;
	
	final RecentlyContactAdapter adapter;
	
	RecentlyContactViewHolder(RecentlyContactAdapter adapter) {
		this.adapter = adapter;
	}
}
