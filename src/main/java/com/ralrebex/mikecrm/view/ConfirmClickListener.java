/*
 * Click callback handed a DialogInterface and an integer flag on click.
 */
package com.ralrebex.mikecrm.view;

import android.content.DialogInterface;

public interface ConfirmClickListener {
	void onClick(DialogInterface dialog,int flag);
}
