package com.ralrebex.mikecrm.home;

import android.view.View;

import com.ralrebex.mikecrm.R;

/**
 * One listener per row, with the position and type fixed when it is created. The clicked view id
 * picks the action.
 */
class FeedsButtonListener implements View.OnClickListener{

	int position;
	String type;
	final FeedsAdapter owner;

	public FeedsButtonListener(FeedsAdapter owner, int position, String type){
		this.owner = owner;
		this.position = position;
		this.type = type;
	}

	@Override
	public void onClick(final View v) {

		switch(v.getId()){
		case R.id.feeds_bottom_btn_2 :
			owner.showNoteDialog(position, type);
			break;
		case R.id.feeds_bottom_btn_1 :
			owner.onMarkClick(position, type);
			break;
		// Clicks on any other view are ignored.
		default:
			break;
		}
	}
}
