package com.ralrebex.mikecrm.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands messages to a listener it does not keep alive (a screen may close first).
 */
public class WeakHandler extends Handler{

	private final WeakReference<MessageListener> listener;

	public WeakHandler(MessageListener listener){
		super(Looper.getMainLooper());
		this.listener = new WeakReference<MessageListener>(listener);
	}

	@Override
	public void handleMessage(Message msg){
		MessageListener target = listener.get();
		if(target != null){
			target.onMessage(msg);
		}
	}
}
