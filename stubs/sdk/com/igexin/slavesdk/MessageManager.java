// Stand-in for the push service's client SDK: no push server is reached. initialize() hands the
// app its client id the way the service does, as a broadcast to the app's push receiver.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MessageManager{

	public static final String ACTION = "com.igexin.sdk.action.mikecrm";

	private static MessageManager instance = null;

	public static synchronized MessageManager getInstance(){
		if(instance == null){
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * The client id is made on the first call and kept in the "igexin" preferences.
	 */
	public void initialize(Context context){
		SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if(cid == null){
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).commit();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}
}
