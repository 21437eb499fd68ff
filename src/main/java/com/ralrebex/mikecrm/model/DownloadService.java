/*
 * Downloads an update package named in the start intent's url extra and tracks it in a single
 * notification with id 2. onStartCommand picks the target file, posts the starting notification,
 * then starts DownloadTask and a timer that sends a progress message every second. handleMessage
 * turns progress, completion and failure messages into notification updates. On completion the
 * notification offers the file for install only if its package name and signatures match the
 * installed app; otherwise the file is deleted and handled as a failure. The downloading flag
 * keeps a second start from beginning another download while one runs.
 */
package com.ralrebex.mikecrm.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载服务。
 */
public class DownloadService extends Service {
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Set when a download starts and cleared on completion or failure; it lives per service
	 * instance.
	 */
	private boolean downloading = false;
	final int connectTimeoutMs = 5 * 1000;
	final int readTimeoutMs = 10 * 1000;
	private final int progressIntervalMs = 1000;
	final int msgUpdateComplete = 2;
	private final int msgProgress = 1;
	private final int msgInstallReady = 2;
	final int msgFailed = 3;
	int downloadedBytes = 0;
	int totalBytes = 0;

	private int percent = 0;

	File apkFile = null;

	private Timer timer = null;
	private TimerTask timerTask = null;

	DownloadHandler handler = null;

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		handler = new DownloadHandler(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		if(timer != null){
			timer.cancel();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// A start during a download only shows a toast; the running download keeps its file and
		// timer.
		if(downloading){
			ToastUtils.showToast(R.string.process_download);
			return super.onStartCommand(intent, flags, startId);
		}
		// A sticky restart brings no intent, and so no URL to download.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		String url = intent.getStringExtra("url");

		apkFile = getTargetFile(url);

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.logo, getString(R.string.start_download),
				System.currentTimeMillis());
		notification.setLatestEventInfo(this, getString(R.string.mike_update_complete_title),
				getString(R.string.click_install_text), PendingIntent.getActivity(this, 0,
						new Intent(), 0));

		// Every later update reuses id 2, so the one entry is replaced in place.
		notificationManager.notify(2, notification);

		new DownloadTask(this).execute(url);

		downloading = true;
		timer = new Timer();
		timerTask = new TimerTask(){

			@Override
			public void run(){
				// The timer thread only sends a message; the notification itself is changed in
				// handleMessage.
				handler.sendEmptyMessage(msgProgress);
			}
		};
		// With a delay of 0 the first tick fires at once, then one per second.
		timer.schedule(timerTask, 0, progressIntervalMs);

		return super.onStartCommand(intent, flags, startId);
	}

	public void handleMessage(Message msg){
		switch(msg.what){
		case msgProgress:
			// Float math avoids integer division to 0: 512 of 2048 bytes gives 25, and with both
			// counters at 0 the result is NaN, which casts to 0.
			percent = (int)(((float)downloadedBytes / (float)totalBytes) * 100f);

			notification.setLatestEventInfo(this, getString(R.string.mike_download_update_title),
					getString(R.string.downloading_text) + percent + "%",
					PendingIntent.getActivity(this, 0, new Intent(), 0));
			
			notificationManager.notify(2, notification);
			break;

		case msgUpdateComplete:
			// A file that fails the check is removed so it cannot be offered for install.
			if(!hasMatchingSignature(apkFile)){
				if(apkFile != null){
					apkFile.delete();
				}
				handler.sendEmptyMessage(msgFailed);
				break;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// 新建空白意图
			notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			// 授权intent打开软件包
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(
					this,
					getString(R.string.mike_download_update_title),
					getString(R.string.update_complete_click_install_text),
					PendingIntent.getActivity(this, 0, intent, 0));
			notificationManager.notify(2, notification);
			downloading = false;

			if(timer != null && timerTask != null){
				// Dropping a queued tick keeps it from overwriting the finished text with a
				// progress line.
				handler.removeMessages(msgProgress);
				timer.cancel();
				timerTask.cancel();
			}

			stopSelf();
			break;

		case msgFailed:
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, getString(R.string.mike_download_update_title),
					getString(R.string.update_failed_text),
					PendingIntent.getActivity(this, 0, new Intent(), 0));
			notificationManager.notify(2, notification);
			downloading = false;

			if(timer != null && timerTask != null){
				timer.cancel();
				timerTask.cancel();
			}

			stopSelf();

			notificationManager.notify(2, notification);
			break;
		}
	}

	private boolean hasMatchingSignature(File file){
		if(file == null){
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// An unreadable archive, one without signatures, or one for another package fails at once.
		if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)){
			return false;
		}
		try{
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}

	/**
	 * 获取目标文件。
	 * 
	 * @param src 源文件URL。
	 * @return 目标文件。
	 */
	public File getTargetFile(String src){
		File root = null;
		// External storage is used when mounted, otherwise the app's cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			root = Environment.getExternalStorageDirectory();
			// The file takes the URL's last path segment: a URL ending in /files/app.apk gives
			// app.apk, and with no slash lastIndexOf gives -1 and the whole string is used.
			return new File(root, "/" + src.substring(src.lastIndexOf("/") + 1));
		}else{
			root = getCacheDir();
			return new File(root, "/" + src.substring(src.lastIndexOf("/") + 1));
		}
	}

}
