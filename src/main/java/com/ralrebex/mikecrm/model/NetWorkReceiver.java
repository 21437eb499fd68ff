/*
 * Starts the pending-upload sync whenever a connectivity broadcast finds wifi or mobile data
 * connected. It reacts to every such broadcast, not only to a change from disconnected.
 */
package com.ralrebex.mikecrm.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrebex.mikecrm.model.upload.PendingUploadManager;

public class NetWorkReceiver extends BroadcastReceiver{
	
	/**
	 * Overwritten on each broadcast; null when the device has no info for that network type.
	 */
	private NetworkInfo.State wifiState = null;
	private NetworkInfo.State mobileState = null;
	

	@Override
	public void onReceive(Context context, Intent intent){
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 

		// A device without a radio (a wifi-only tablet has no mobile one) has no info for it.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiState = wifi == null ? null : wifi.getState();
		mobileState = mobile == null ? null : mobile.getState();

		// 任一网络连接成功时同步待上传数据
		if(NetworkInfo.State.CONNECTED == wifiState
				|| NetworkInfo.State.CONNECTED == mobileState){
			
			// Reached only when at least one network reports CONNECTED; connecting or disconnected
			// states start nothing.
			PendingUploadManager.getInstance().startSync(null, null, context, false);

		}
	}
	
}
