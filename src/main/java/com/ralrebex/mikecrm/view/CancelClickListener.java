/*
 * Click callback that receives a DialogInterface and an integer flag.
 */
package com.ralrebex.mikecrm.view;

import android.content.DialogInterface;

public interface CancelClickListener {
	void onClick(DialogInterface dialog,int flag);
}
