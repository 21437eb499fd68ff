/*
 * Single-method callback for an action with no arguments or result.
 */
package com.ralrebex.mikecrm.view;

public interface ActionCallback {
	public void onAction();
}
