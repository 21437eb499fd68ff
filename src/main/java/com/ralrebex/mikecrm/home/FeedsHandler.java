/*
 * Passes messages to the feeds fragment through a weak reference, so the handler does not keep it
 * alive. Messages that arrive after it is collected are dropped.
 */
package com.ralrebex.mikecrm.home;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class FeedsHandler extends Handler {
	private WeakReference<FeedsFragment> fragment;
    
	FeedsHandler(FeedsFragment fragment) {
		this.fragment = new WeakReference<FeedsFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		FeedsFragment f = fragment.get();
		if (f != null) {
			f.handleMessage(msg);
		}
	}
}
