/*
 * Holds the views of one feed row, plus the adapter given at construction. The view fields are
 * package-private and are assigned by code outside this class.
 */
package com.ralrebex.mikecrm.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class FeedsViewHolder {
	ImageView typeIcon;
	TextView title;
	TextView subTitle;
	TextView feedbackNo;
	TextView content;
	TextView contentNote;
	TextView time;
	TextView brief;
	TextView userName;
	View briefLayout;
	ImageButton bottomButton1;
	ImageButton bottomButton2;
	
	final FeedsAdapter adapter;
	
	FeedsViewHolder(FeedsAdapter adapter) {
		this.adapter = adapter;
	}
}
