package com.ralrebex.mikecrm.home.form;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one feedback row's views; the adapter reference is fixed when the holder is created.
 */
class FeedbackViewHolder {
	
	public ImageView iconView = null;
	public TextView titleView = null;
	public TextView statusText = null;
	public TextView timeText = null;
	public ImageView markIcon = null;
	public ImageView trackIcon = null;
	final FeedbackAdapter adapter;
	
	FeedbackViewHolder(FeedbackAdapter adapter) {
		this.adapter = adapter;
	}
	
}
