package com.ralrebex.mikecrm.model;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the download's messages (progress, done, failed) on the main thread through
 * DownloadService.handleMessage. The service removes pending messages in onDestroy.
 */
class DownloadHandler extends Handler {

	final DownloadService service;

	DownloadHandler(DownloadService service){
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg){
		service.handleMessage(msg);
	}
}
