/*
 * Turns a click on a popup row into a message on the adapter's handler, with the row position in
 * arg1 and the action as what.
 */
package com.ralrebex.mikecrm.login;

import android.os.Message;
import android.view.View;

/**
 * Popup元素点击监听器。
 */
class PopItemClickListener implements View.OnClickListener{
	final AccountPopAdapter adapter;
	int action;
	int position;

	public PopItemClickListener(AccountPopAdapter adapter, int action, int position){
		this.adapter = adapter;
		this.action = action;
		this.position = position;
	}

	@Override
	public void onClick(View v){
		Message msg = adapter.handler.obtainMessage();
		msg.arg1 = position;
		// Only actions 4 and 5 are sent; any other action drops the message.
		if(action == 5){
			msg.what = action;
			adapter.handler.sendMessage(msg);
		}else if(action == 4){
			msg.what = action;
			adapter.handler.sendMessage(msg);
		}

	}

}
