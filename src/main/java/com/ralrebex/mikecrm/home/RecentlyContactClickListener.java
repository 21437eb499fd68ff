package com.ralrebex.mikecrm.home;

import android.view.View;

import com.ralrebex.mikecrm.R;

class RecentlyContactClickListener implements View.OnClickListener {
	final RecentlyContactAdapter adapter;
	int position;
	String key;
	
	public RecentlyContactClickListener(RecentlyContactAdapter adapter, int position, String key) {
        this.adapter = adapter;
        this.position = position;
        this.key = key;
    }
	
	@Override
	public void onClick(View v) {
		// Only the detail layout opens the detail. Any other view given this listener does nothing
		// on click.
		switch (v.getId()) {
		case R.id.info_type_detail_layout:
			adapter.openDetail(position, key);
			break;
		default:
			break;
		}
	}
}
