package com.ralrebex.mikecrm.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrebex.mikecrm.app.MainApplication;

/**
 * Screen, keyboard and system helpers. Those without a Context argument use the application's.
 */
public class AndroidUtils {
	/** values of the system property ro.miui.ui.version.name */
	public static final String versionV5 = "V5";
	public static final String versionV6 = "V6";

	private static DisplayMetrics metrics() {
		return MainApplication.getInstance().getResources().getDisplayMetrics();
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * metrics().density);
	}

	public static int pxToDp(int px) {
		return Math.round(px / metrics().density);
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** The installed versionName, or null. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** True when one of this app's processes is in the foreground. */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** The SIM's phone number, or null when unknown or not permitted. */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The number of activities in this app's top task (0 when unknown). */
	@SuppressWarnings("deprecation")
	public static int getTopActivityCount(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return 0;
		}
		return tasks.get(0).numActivities;
	}

	/** The text can be set by code only: no keyboard, no focus (touches still reach listeners). */
	public static void disableInput(EditText editText) {
		editText.setInputType(InputType.TYPE_NULL);
		editText.setFocusable(false);
	}

	/** Sets the list's height to that of all its rows, so it can sit in a scrolling parent. */
	public static void setListViewHeightByChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = listView.getWidth() > 0
				? MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = height;
			listView.setLayoutParams(params);
		}
	}

	/** The MIUI version name ("V5", "V6", ...), "" elsewhere. */
	public static String getMiuiVersion() {
		try {
			Class<?> props = Class.forName("android.os.SystemProperties");
			Object value = props.getMethod("get", String.class, String.class).invoke(null, "ro.miui.ui.version.name", "");
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
