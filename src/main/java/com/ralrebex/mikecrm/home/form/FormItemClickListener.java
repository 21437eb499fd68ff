/*
 * Handles taps on the buttons of one form row, each listener bound to one row position, by calling
 * the FormAdapter's menu, top and track actions. The top button flips the form's top state: "0"
 * asks to set it on top, and any other value asks to take it off. The track button passes the
 * current track value to setFormTrack.
 */
package com.ralrebex.mikecrm.home.form;

import android.view.View;

import com.ralrebex.mikecrm.R;

class FormItemClickListener implements View.OnClickListener {
	
	final FormAdapter adapter;
	int position = -1;
	
	public FormItemClickListener(FormAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn:
			adapter.showItemMenu(position);
			break;
		case R.id.top_icon:
			if (adapter.items.get(position).getIsTop().equals("0")) {
				adapter.setFormTop(true, position);
			} else {
				adapter.setFormTop(false, position);
			}
			break;
		case R.id.track_icon:
			// Passes the current value; setFormTrack decides what to change.
			adapter.setFormTrack(adapter.items.get(position).getAppTrack(), position);
			break;
		default:
			break;
		}
	}
	
}
