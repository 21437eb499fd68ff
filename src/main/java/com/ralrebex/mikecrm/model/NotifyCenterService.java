/*
 * Service that shows one feedback notification under id 1 each time it is started with an intent.
 * onCreate builds the Notification with sound, vibration and lights and a content intent to
 * FeedbackDetailActivity. showNotification cancels and reposts id 1 with a counter in its text, so
 * repeated starts keep a single entry.
 */
package com.ralrebex.mikecrm.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.util.LogUtils;

/**
 * 消息通知中心服务
 */
public class NotifyCenterService extends Service{

	/**
	 * Static, so it keeps counting across service instances in the same process: the first
	 * onCreate's ticker shows 0 and the first notification text shows test1.
	 */
	private static int notifyCount = 0;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent contentIntent = null;

	public NotifyCenterService(){}

	@Override
	public void onCreate(){
		super.onCreate();
		LogUtils.debug("MonitorService: onCreate");

		notificationManager = (NotificationManager)this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.logo, "收到新通知" + notifyCount++,
				System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// FLAG_UPDATE_CURRENT refreshes any existing PendingIntent for this activity with request
		// code 0.
		contentIntent = PendingIntent.getActivity(this, 0, new Intent(
				NotifyCenterService.this, FeedbackDetailActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// A sticky restart brings no intent, and so no message to show.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		String msg = intent.getStringExtra("payload");

		showNotification(this, msg);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onDestroy(){

		super.onDestroy();
		LogUtils.debug("MonitorService: onDestroy");
	}

	public void showNotification(Context context, String msg){

		// PushMsgReceiver posts under the same id 1, so either one replaces the other's entry.
		notificationManager.cancel(1);
		notification.setLatestEventInfo(context, "云表", "test" + notifyCount++,
				contentIntent);
		notificationManager.notify(1, notification);

	}
}
