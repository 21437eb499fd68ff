/*
 * Shows a web page inside the app, with a back button and a title from the intent. initViews reads
 * web_url, user_account and top_title, enables JavaScript and removes session cookies. loadPage
 * then builds the full address, adds the login session cookie when the page is on the app's own
 * server, and loads it. The page client shows the progress bar while a page loads. When the
 * forgetPassword.php page finishes, it passes the account to the page's setEmail function.
 */
package com.ralrebex.mikecrm.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.model.LoginModel;

import org.json.JSONObject;

public class WebViewActivity extends FragmentActivity implements View.OnClickListener {
	
	WebView webView = null;
	ProgressBar progressBar = null;
	String userAccount = null;
	String webUrl = null;
	private CookieManager cookieManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initViews(){
		// web_url must be present, because loadPage calls startsWith and equals on it.
		webUrl = getIntent().getStringExtra("web_url");
		userAccount = getIntent().getStringExtra("user_account");
		ImageButton backbtn = (ImageButton)findViewById(R.id.top_left_btn);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.top_center_title);
		title.setText(getIntent().getStringExtra("top_title")==null?"":
			getIntent().getStringExtra("top_title"));
		
		progressBar = (ProgressBar)findViewById(R.id.center_progress);
		
		webView = (WebView)findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		
		//Obtain an instance of CookieManager.
		CookieSyncManager.createInstance(this);
	    CookieSyncManager.getInstance().startSync();
	    cookieManager = CookieManager.getInstance();
	    // Removes session cookies left from earlier pages before loadPage sets any new cookie.
	    cookieManager.removeSessionCookie();
	    
	    loadPage();
	}

	public void loadPage(){
		
		String url = "";
		// Addresses starting with "http:" are used as given; anything else is appended to
		// AppSettings.baseUrl, so "forgetPassword.php" becomes baseUrl followed by that name.
		if(webUrl.startsWith("http:")){
			url = webUrl;
		}else{
			url = AppSettings.baseUrl + webUrl;
		}

		// pass the session cookie on to pages of the app's own server
		if(isAppServerUrl(url) && LoginModel.getInstance().getSessionCookie() != null){
			cookieManager.setCookie(url, LoginModel.getInstance().getSessionCookie());
			// sync writes the new cookie to storage before the page request is made.
			CookieSyncManager.getInstance().sync();
		}

		webView.loadUrl(url);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
				
				// Compares the raw web_url, so the email is filled only when the intent passed
				// exactly "forgetPassword.php".
				if(webUrl.equals("forgetPassword.php") && userAccount != null){
					// JSONObject.quote turns the account into a quoted, escaped string literal, so
					// quotes in it do not end the argument early.
					webView.loadUrl("javascript:setEmail("+JSONObject.quote(userAccount)+")");
				}
			}});
	}

	private boolean isAppServerUrl(String url){
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(AppSettings.baseUrl);
		// Requires the same host (ignoring case), scheme and port as baseUrl. getPort is -1 when
		// no port is written, so an explicit ":80" on one side and none on the other do not match.
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& TextUtils.equals(base.getScheme(), target.getScheme())
				&& base.getPort() == target.getPort();
	}

	@Override
	public void onClick(View v) {
			// Only the back button registers this listener, so any click here closes the screen.
			finish();
	}
	
	

}
