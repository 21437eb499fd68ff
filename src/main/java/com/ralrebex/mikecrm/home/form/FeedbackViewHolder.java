/*
 * Holds the views of one feedback list row so the row's widgets are looked up once and then
 * reused.
 */
package com.ralrebex.mikecrm.home.form;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fields start null and are filled by the adapter that owns this holder.
 */
class FeedbackViewHolder {
	
	public ImageView unreadIcon = null;
	public TextView idText = null;
	public TextView briefText = null;
	public TextView timeText = null;
	public ImageView starIcon = null;
	public ImageView doneIcon = null;
	final FeedbackAdapter adapter;
	
	FeedbackViewHolder(FeedbackAdapter adapter) {
		this.adapter = adapter;
	}
	
}
