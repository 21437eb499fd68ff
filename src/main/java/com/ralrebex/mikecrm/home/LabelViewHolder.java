package com.ralrebex.mikecrm.home;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter access concrete view through
 * ViewHolder container, centralize
 * view handling code here.
 */
class LabelViewHolder{

	ImageView icon;
	TextView title;
	EditText input;
	final EditLabelAdapter owner;

	/**
	 * The view fields are filled by the owning adapter after construction.
	 */
	LabelViewHolder(EditLabelAdapter owner){
		this.owner = owner;
	}
}
