/*
 * Receives the Weibo SSO result. On completion, WeiboManager parses and stores the token, then
 * this listener shows a success toast and calls the manager's registered AuthCallback. Cancel and
 * errors only show a toast.
 */
package com.ralrebex.mikecrm.model;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.MainApplication;
import com.ralrebex.mikecrm.util.ToastUtils;

class WeiboAuthListenerImpl implements WeiboAuthListener
{
	private Context context;

	final WeiboManager manager;

	public WeiboAuthListenerImpl(WeiboManager manager, Context context)
	{
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values)
	{
		// Parsing goes through the singleton and the application context rather than the manager
		// field or the activity context. An invalid token produces no toast and no callback.
		boolean result = WeiboManager.getInstance().handleAuthResult(
				MainApplication.getInstance(), values);
		if (result)
		{
			ToastUtils.showToast(context.getString(R.string.errcode_weibo_success));
			// 调用认证回调
			if (manager.authListener != null)
			{
				manager.authListener.onAuthSuccess();
			}
		}
	}

	@Override
	public void onCancel()
	{
		ToastUtils.showToast(context.getString(R.string.errcode_weibo_cancel));
	}

	@Override
	public void onWeiboException(WeiboException e)
	{
		ToastUtils.showToast(context.getString(R.string.errcode_weibo_exception) + e.getMessage());
	}
}
