/*
 * Shows toasts from any thread by running Toast.makeText on the main looper with the application
 * context. It also tracks one progress dialog in two static fields so that a later call can close
 * it. showProgressDialog always dismisses the earlier dialog before it stores the new one.
 * dismissProgressDialog clears whichever field is set.
 */
package com.ralrebex.mikecrm.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralrebex.mikecrm.app.MainApplication;
import com.ralrebex.mikecrm.view.ProgressDialogFragment;

/**
 * Toasts through the application context, and the one progress dialog the app shows at a time
 * (the project's ProgressDialogFragment on a FragmentActivity, else a ProgressDialog).
 */
public class ToastUtils {
	/**
	 * At most one of these two fields is set after showProgressDialog, and both are null after
	 * dismissProgressDialog.
	 */
	private static ProgressDialogFragment progressFragment = null;
	private static ProgressDialog progressDialog = null;

	public static void showToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId) {
		show(MainApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	/**
	 * Toast.makeText needs a thread with a Looper, so a call from any other thread posts the toast
	 * to the main looper instead of running it directly.
	 */
	private static void show(final String text, final int duration) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainApplication.getInstance(), text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}

	/** Shows the progress dialog, closing any earlier one. The fragment form shows only msgRes. */
	public static void showProgressDialog(Context context, int titleRes, int msgRes) {
		dismissProgressDialog();
		if (context instanceof FragmentActivity) {
			progressFragment = ProgressDialogFragment.showDialog((FragmentActivity) context, msgRes);
		} else {
			progressDialog = ProgressDialog.show(context, context.getString(titleRes),
					context.getString(msgRes), true, false);
		}
	}

	/**
	 * Each field is set to null even when its dismiss throws, so the next showProgressDialog
	 * starts with nothing to close; the exception is only logged.
	 */
	public static void dismissProgressDialog() {
		if (progressFragment != null) {
			try {
				progressFragment.dismissAllowingStateLoss();
			} catch (IllegalStateException e) {
				LogUtils.error("progress dialog: " + e.getMessage());
			}
			progressFragment = null;
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				LogUtils.error("progress dialog: " + e.getMessage());
			}
			progressDialog = null;
		}
	}
}
