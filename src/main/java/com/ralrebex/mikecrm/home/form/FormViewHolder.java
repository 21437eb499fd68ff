package com.ralrebex.mikecrm.home.form;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one form row's views so they are not looked up on every bind.
 */
class FormViewHolder {
	
	public ImageView coverView = null;
	public ImageView thumbView = null;
	public TextView titleView = null;
	public TextView tagText = null;
	public TextView countText = null;
	public TextView dateText = null;
	public TextView statusText = null;
	public ImageButton moreButton = null;
	final FormAdapter adapter;
	
	FormViewHolder(FormAdapter adapter) {
		this.adapter = adapter;
	}
	
}
