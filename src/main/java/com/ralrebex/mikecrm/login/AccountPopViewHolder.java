/*
 * Holds one popup row's title text, icon and row view, together with the adapter that owns the
 * row.
 */
package com.ralrebex.mikecrm.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 视图容器。
 */
class AccountPopViewHolder{
	final AccountPopAdapter adapter;

	AccountPopViewHolder(AccountPopAdapter adapter){
		this.adapter = adapter;
	}

	TextView titleView;
	ImageView iconView;
	View convertView;
}
