/*
 * Receives the push SDK's broadcasts, chosen by the int action extra: 10001 carries a payload,
 * 10002 a client id, and 10004 and 10006 are only logged. A payload becomes a notification only
 * while an account and password are stored in preferences. showNotification parses the payload as
 * JSON, adds its form_id to a static list of distinct forms and reposts notification id 1, with a
 * feedback, form or home screen as its target. The timestamps, form list and counter are static,
 * so every receiver instance in the process shares them.
 */
package com.ralrebex.mikecrm.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.home.form.FormDetailActivity;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.LogUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgReceiver extends BroadcastReceiver{
	private static long lastReceivedTime = 0;
	private static long previousReceivedTime = 0;

	/**
	 * The size of this list of distinct form ids chooses between the one-form and many-form texts.
	 * notifyIndex starts at 1 and grows by one for each notification shown.
	 */
	public static List<String> pendingFormIds = new ArrayList<String>();
	public static int notifyIndex = 1;

	private NotificationManager notificationManager = null;
	private Notification notification = null;

	@Override
	public void onReceive(Context context, Intent intent){
		Bundle bundle = intent.getExtras();
		LogUtils.debug("GexinSdkDemo onReceive() action=" + bundle.getInt("action"));

		switch(bundle.getInt("action")){
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if(payload != null){
				String data = new String(payload);
				LogUtils.debug("Got Payload:" + data);

				String acc = PrefsUtils.getString("account", null);
				String pass = PrefsUtils.getString("password", null);
				if(acc != null && pass != null){
					showNotification(context, data);
				}

			}
			break;

		case 10004:
			String cell = bundle.getString("cell");

			LogUtils.debug("GexinSdkDemo BIND_CELL_STATUS:" + cell);
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			PrefsUtils.putString("cid", cid);
			LogUtils.debug("Got clientid:" + cid);

			// The device is activated only once a session cookie and both credentials exist;
			// otherwise the client id just waits in preferences.
			if(LoginModel.getInstance().getSessionCookie() != null
					&& !TextUtils.isEmpty(LoginModel.getInstance().accountStore.getAccount())
					&& !TextUtils.isEmpty(LoginModel.getInstance().accountStore.getPassword())){
				LoginModel.getInstance().accountStore.activateDevice();
			}

			break;

		case 10006:
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");

			LogUtils.debug("GexinSdkDemo appid:" + appid);
			LogUtils.debug("GexinSdkDemo taskid:" + taskid);
			LogUtils.debug("GexinSdkDemo actionid:" + actionid);
			LogUtils.debug("GexinSdkDemo result:" + result);
			LogUtils.debug("GexinSdkDemo timestamp:" + timestamp);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示推送通知：只有一个表单时进入回访或表单详情，多个表单时进入首页。
	 */
	public void showNotification(Context context, String msg){
		notificationManager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The old entry is removed, and lastReceivedTime updated, even if the payload then fails
		// to parse.
		notificationManager.cancel(1);
		lastReceivedTime = System.currentTimeMillis();

		try{
			JSONObject json = new JSONObject(msg);
			// A payload missing form_id or form_name throws JSONException, and nothing is posted.
			if(!pendingFormIds.contains(json.getString("form_id"))){
				pendingFormIds.add(json.getString("form_id"));
			}

			// The ticker is set only when this receiver first builds the notification, so later
			// forms keep the first form's name.
			if(notification == null){
				notification = new Notification(R.drawable.logo, String.format(
						context.getString(R.string.notify_ticker), json.getString("form_name")),
						System.currentTimeMillis());
			}

			// 10秒内再次收到时不再响铃、震动和闪灯
			if((lastReceivedTime - previousReceivedTime) > 10 * 1000){
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}else{
				// Clearing defaults matters because the Notification object is reused and still
				// holds the alert bits from earlier messages.
				notification.defaults = 0;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			// This moves on silent messages too: the first message always alerts since both times
			// start at 0, one 4 s later is silent, and messages every 5 s after that all stay
			// silent.
			previousReceivedTime = lastReceivedTime;

			Intent intent = null;
			String content = null;

			// 同时收到多个表单的消息
			if(pendingFormIds.size() == 1){
				// With one form, the first notification opens feedback detail and later ones open
				// form detail; the first needs feedback_data in the payload, the others form_title
				// and form_token.
				if(notifyIndex == 1){
					intent = buildFeedbackIntent(context, json);
				}else{
					intent = buildFormIntent(context, json);
				}

				content = String.format(context.getString(R.string.notify_content_style_1),
						json.getString("form_name"), notifyIndex);
			}else{
				// For forms A, A, B the first two use style 1; the third shows 2 forms and opens
				// home.
				intent = buildHomeIntent(context, json);
				content = String.format(context.getString(R.string.notify_content_style_2),
						pendingFormIds.size(), notifyIndex);
			}

			notifyIndex++;
			// Request code 0 with CANCEL_CURRENT replaces the earlier PendingIntent, so the entry
			// opens the newest target.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, context.getString(R.string.app_name), content,
					contentIntent);
			// Inside the try: a payload that fails to parse posts nothing.
			notificationManager.notify(1, notification);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 创建回访详情Intent
	 */
	public Intent buildFeedbackIntent(Context context, JSONObject json) throws JSONException{
		Intent intent = new Intent(context, FeedbackDetailActivity.class);

		// feedback_data is itself a JSON string, parsed into FeedbackNews.
		FeedbackNews feedback = JsonUtils.fromJson(json.getString("feedback_data"),
				FeedbackNews.class);
		intent.putExtra("from_notification", true);
		intent.putExtra("feedback_id", feedback.getId());
		intent.putExtra("get_feedback", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * 创建表单摘要详情intent
	 */

	public Intent buildFormIntent(Context context, JSONObject json) throws JSONException{
		Intent intent = new Intent(context, FormDetailActivity.class);

		FormNews entity = new FormNews();
		// All four keys are required; a missing one throws JSONException and no notification is
		// posted.
		entity.setId(json.getString("form_id"));
		entity.setName(json.getString("form_name"));
		entity.setFormTitle(json.getString("form_title"));
		entity.setToken(json.getString("form_token"));
		intent.putExtra("form_news", entity);
		intent.putExtra("from_notification", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	/**
	 * 创建默认的activityIntent
	 */

	public Intent buildHomeIntent(Context context, JSONObject json){
		Intent intent = new Intent(context, HomeActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from_notification", true);

		return intent;

	}
}
