/*
 * Click callback receiving a NormalDialogFragment and an integer flag instead of a
 * DialogInterface.
 */
package com.ralrebex.mikecrm.view;

public interface DialogFragmentClickListener {
	void onClick(NormalDialogFragment dialog,int flag);
}
