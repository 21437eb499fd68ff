package com.ralrebex.mikecrm.view;

/**
 * Notified when a sliding panel opens or closes.
 */
public interface SlideStateListener {

    public void onOpen();

    public void onClose();


}
