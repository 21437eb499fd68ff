/*
 * Click handler for one recent-contact row. It stores the row's position and info type, and opens
 * the detail through the adapter only when the clicked view is the detail layout.
 */
package com.ralrebex.mikecrm.home;

import android.view.View;

import com.ralrebex.mikecrm.R;

class RecentlyContactClickListener implements View.OnClickListener {
	final RecentlyContactAdapter adapter;
	int position;
	String infoType;
	
	public RecentlyContactClickListener(RecentlyContactAdapter adapter, int position, String infoType) {
        this.adapter = adapter;
        this.position = position;
        this.infoType = infoType;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_type_detail_layout:
			adapter.openDetail(position, infoType);
			break;
		default:
			break;
		}
	}
}
