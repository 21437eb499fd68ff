package com.ralrebex.mikecrm.view;

/**
 * Notifications at the start and at the end of a load.
 */
public interface LoadingListener {

	void onLoadStart();
	void onLoadEnd();

}
