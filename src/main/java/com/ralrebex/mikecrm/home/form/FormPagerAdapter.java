/*
 * Shows each entry of the activity's formList as one pager page: a JavaScript-enabled WebView that
 * loads UrlConfig.formUrl followed by that entry's token. The constructor puts LoginModel's
 * session cookie in place before any page is created, so the form pages load under the logged-in
 * session. Pages are built on demand and destroyed when the pager drops them.
 */
package com.ralrebex.mikecrm.home.form;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.config.UrlConfig;
import com.ralrebex.mikecrm.model.LoginModel;

class FormPagerAdapter extends PagerAdapter {

	final FormContentActivity activity;

	CookieManager cookieManager = null;

	public FormPagerAdapter(FormContentActivity activity) {
		this.activity = activity;
		// The sync manager is created before the cookie calls, and sync() runs after them, so the
		// cookie change is written out through it.
		CookieSyncManager.createInstance(activity);
		cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		// On older platforms removeSessionCookie works in the background. The 500 ms pause lets it
		// finish before the session cookie is set, or the new cookie could be removed along with
		// the old ones.
		SystemClock.sleep(500);
		cookieManager.setCookie(AppSettings.baseUrl, LoginModel.getInstance()
				.getSessionCookie());
		CookieSyncManager.getInstance().sync();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView webview = new WebView(activity);
		webview.requestFocus();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		// position indexes formList directly, so the list must not shrink without a
		// notifyDataSetChanged.
		webview.loadUrl(UrlConfig.formUrl
				+ activity.formList.get(position).getToken());
		container.addView(webview);
		return webview;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The WebView is both detached and destroyed so its resources are freed when the pager
		// drops the page.
		container.removeView((View) object);
		((WebView) object).destroy();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
		// any change to formList reloads all forms.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return activity.formList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
