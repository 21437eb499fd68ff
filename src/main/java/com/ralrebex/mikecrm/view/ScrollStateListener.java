package com.ralrebex.mikecrm.view;

/**
 * Notifications at the start and at the end of a scroll.
 */
public interface ScrollStateListener {

    public void onScrollStart();

    public void onScrollEnd();
}
