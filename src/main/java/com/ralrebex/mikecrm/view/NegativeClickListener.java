/*
 * Click callback with a DialogInterface and an integer flag parameter.
 */
package com.ralrebex.mikecrm.view;

import android.content.DialogInterface;

public interface NegativeClickListener {
	void onClick(DialogInterface dialog,int flag);
}
