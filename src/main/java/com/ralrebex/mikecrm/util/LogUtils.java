package com.ralrebex.mikecrm.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "MikeCRM";

	public static void debug(String msg) {
		Log.d(TAG, msg == null ? "null" : msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg == null ? "null" : msg);
	}
}
