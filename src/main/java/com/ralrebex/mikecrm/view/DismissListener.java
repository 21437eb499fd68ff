/*
 * Single-method callback handed the DialogInterface passed to onDismiss.
 */
package com.ralrebex.mikecrm.view;

import android.content.DialogInterface;

public interface DismissListener {
	void onDismiss(DialogInterface dialog);
}
