package com.ralrebex.mikecrm.model;

import android.os.AsyncTask;

import com.ralrebex.mikecrm.app.AppSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update into the service's apkFile, counting downloadedBytes of totalBytes for the
 * progress notification, then sends the service's handler 2 when done or 3 on failure.
 */
class DownloadTask extends AsyncTask<String, Void, Boolean> {

	final DownloadService service;

	DownloadTask(DownloadService service){
		this.service = service;
	}

	@Override
	protected Boolean doInBackground(String... urls){
		HttpURLConnection connection = null;
		try{
			// A relative url names a file on the app's own server.
			connection = (HttpURLConnection)new URL(new URL(AppSettings.baseUrl), urls[0]).openConnection();
			connection.setConnectTimeout(service.connectTimeoutMs);
			connection.setReadTimeout(service.readTimeoutMs);
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				return false;
			}
			service.totalBytes = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(service.apkFile);
			try{
				byte[] buffer = new byte[8192];
				int count;
				while((count = in.read(buffer)) != -1){
					out.write(buffer, 0, count);
					service.downloadedBytes += count;
				}
			}finally{
				out.close();
				in.close();
			}
			return true;
		}catch(IOException e){
			return false;
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean done){
		service.handler.sendEmptyMessage(done ? service.msgUpdateComplete : service.msgFailed);
	}
}
