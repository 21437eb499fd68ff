/*
 * Holds one account row's radio button and its owning adapter.
 */
package com.ralrebex.mikecrm.home;

import android.widget.RadioButton;

class UserAccountViewHolder {
	RadioButton radioButton;
	
	final UserAccountAdapter adapter;
	
	UserAccountViewHolder(UserAccountAdapter adapter) {
		this.adapter = adapter;
	}
}
