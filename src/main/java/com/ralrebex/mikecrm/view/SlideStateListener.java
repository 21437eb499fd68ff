package com.ralrebex.mikecrm.view;

/**
 * Notified of the direction of a vertical slide over a list.
 */
public interface SlideStateListener {

    public void onSlideDown();

    public void onSlideUp();


}
