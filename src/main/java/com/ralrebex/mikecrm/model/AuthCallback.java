/*
 * Callback that Weibo login calls once a valid access token is available.
 */
package com.ralrebex.mikecrm.model;

public interface AuthCallback
{
	public void onAuthSuccess();
}
