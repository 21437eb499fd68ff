/*
 * Holds the views of one form list row, so the adapter looks them up once and then reuses them.
 */
package com.ralrebex.mikecrm.home.form;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class FormViewHolder {
	
	public ImageView topIcon = null;
	public ImageView trackIcon = null;
	public TextView nameText = null;
	public TextView unreadText = null;
	public TextView visitCountText = null;
	public TextView titleText = null;
	public TextView feedbackCountText = null;
	public ImageButton moreButton = null;
	/**
	 * Adapter that owns this holder and fills its fields.
	 */
	final FormAdapter adapter;
	
	FormViewHolder(FormAdapter adapter) {
		this.adapter = adapter;
	}
	
}
