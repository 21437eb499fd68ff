package com.ralrebex.mikecrm.view;

/**
 * Notified when a list starts scrolling and when it comes to rest.
 */
public interface LoadingListener {

	void onScrolling();
	void onScrollIdle();

}
