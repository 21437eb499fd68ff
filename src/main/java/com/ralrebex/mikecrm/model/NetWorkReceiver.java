package com.ralrebex.mikecrm.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrebex.mikecrm.model.upload.PendingUploadManager;

public class NetWorkReceiver extends BroadcastReceiver{
	
	private NetworkInfo.State wifiState = null;
	private NetworkInfo.State mobileState = null;
	

	@Override
	public void onReceive(Context context, Intent intent){
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 

		wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

		// 任一网络连接成功时同步待上传数据
		if(wifiState != null && mobileState != null
				&& (NetworkInfo.State.CONNECTED == wifiState
				|| NetworkInfo.State.CONNECTED == mobileState)){
			
			PendingUploadManager.getInstance().startSync(null, null, context, false);

		}
	}
	
}
