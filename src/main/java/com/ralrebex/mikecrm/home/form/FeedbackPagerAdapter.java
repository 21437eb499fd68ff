/*
 * Supplies one WebView page per feedback in the activity's feedbackList, using the activity's
 * fields as shared state. The constructor puts the login session cookie into the WebView cookie
 * store, so pages open as the logged-in user. instantiateItem loads a URL only for the page at
 * currentPosition and records every page in webViews by position; destroyItem removes it again.
 * Since getItemPosition reports every page as changed, notifyDataSetChanged rebuilds all pages,
 * and the newly current one then loads its content.
 */
package com.ralrebex.mikecrm.home.form;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.config.UrlConfig;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.util.LogUtils;

class FeedbackPagerAdapter extends PagerAdapter {

	final FeedbackDetailActivity activity;
	
	public FeedbackPagerAdapter(FeedbackDetailActivity activity) {
		this.activity = activity;
		// Sized to the feedback count; it maps a pager position to its live WebView.
		activity.webViews = new SparseArray<WebView>(activity.feedbackList.size());
		//添加cookie
		CookieSyncManager.createInstance(activity);
		activity.cookieManager = CookieManager.getInstance(); //初始化CookieManager
		activity.cookieManager.setAcceptCookie(true);
		// Old session cookies are cleared first, so the cookie set below is the one sent to the
		// base URL.
		activity.cookieManager.removeSessionCookie();
		// Pauses the thread for half a second after the removal and before the new cookie is set.
		SystemClock.sleep(500);
		activity.cookieManager.setCookie(AppSettings.baseUrl, LoginModel.getInstance().getSessionCookie());
		CookieSyncManager.getInstance().sync();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtils.debug("position: " + position);
		// Each new page overwrites currentWebView, so it points at the page created most recently.
		activity.currentWebView = new WebView(activity);
		activity.currentWebView.getSettings().setJavaScriptEnabled(true);
		// Neighbouring pages start blank; only the position being shown fetches its content, which
		// is the feedback id appended to UrlConfig.vfUrl.
		if (activity.currentPosition == position) {
			//只有当前显示的页面才会加载webview
			String contentUrl = UrlConfig.vfUrl + activity.feedbackList.get(position).getId();
			activity.currentWebView.loadUrl(contentUrl);
		}
		activity.webViews.put(position, activity.currentWebView);
		container.addView(activity.currentWebView);
		return activity.currentWebView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Keeps webViews holding only pages that are still attached to the container.
		activity.webViews.remove(position);
		LogUtils.debug("destroyItem");
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
		return POSITION_NONE; //手动调用notifyDatasetChanged时，会调用该方法
	}
	
	@Override
	public int getCount() {
		return activity.feedbackList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
