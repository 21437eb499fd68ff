/*
 * Click callback that is handed a DialogInterface and an integer flag.
 */
package com.ralrebex.mikecrm.view;

import android.content.DialogInterface;

public interface PositiveClickListener {
	void onClick(DialogInterface dialog,int flag);
}
