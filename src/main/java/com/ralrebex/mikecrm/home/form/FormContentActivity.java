/*
 * Shows a swipeable preview of the forms handed over by FormAdapter.openFormContent, opening on
 * the tapped one and keeping the title and currentPosition in step with the selected page. The
 * share button opens a ShareMenu for the current form. Weibo share responses and SSO results are
 * routed through WeiboManager, and a file chooser result with request code 1 goes to
 * uploadCallback.
 */
package com.ralrebex.mikecrm.home.form;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.MainApplication;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.model.ShareMenu;
import com.ralrebex.mikecrm.model.WeiboManager;
import com.ralrebex.mikecrm.util.ToastUtils;

import java.util.List;

public class FormContentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, IWeiboHandler.Response {
	
	private ViewPager viewPager = null;
	
	private TextView titleView = null;
	
	private FormPagerAdapter pagerAdapter = null;
	
	private int currentPosition = 0;
	
	/**
	 * Pending file-chooser callback; onActivityResult delivers one result to it and then clears
	 * it, so it is never answered twice.
	 */
	public ValueCallback<Uri> uploadCallback;
	
	List<FormNews> formList = null;
	
	private ShareMenu shareMenu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_content);
		initViews();
	}
	
	protected void initViews() {
		// Both extras come from FormAdapter.openFormContent. The position defaults to 0, and
		// without form_data the list is null and the title lookup below throws
		// NullPointerException.
		currentPosition = getIntent().getIntExtra("form_position", 0);
		formList = getIntent().getParcelableArrayListExtra("form_data");
        ImageButton leftButton = (ImageButton)findViewById(R.id.top_left_btn);
        leftButton.setBackgroundResource(R.drawable.back_btn);
        leftButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.top_center_title);
        titleView.setText(formList.get(currentPosition).getName());
        ImageButton rightButton = (ImageButton)findViewById(R.id.top_right_btn);
        rightButton.setBackgroundResource(R.drawable.share_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        viewPager = (ViewPager)findViewById(R.id.form_viewpager);
        pagerAdapter = new FormPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPosition);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.top_left_btn:
				finish();
				break;
			case R.id.top_right_btn:
				// Menu is created once and reused, and setNews runs on each press so it always
				// shares the page now showing.
				if(shareMenu == null) {
					 shareMenu = new ShareMenu(this, v);
				}
				shareMenu.setNews(formList.get(currentPosition));
				shareMenu.show();
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forwards the new intent to WeiboManager with this activity as the IWeiboHandler.Response
		// receiver.
		WeiboManager.getInstance().handleResponse(intent, this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		titleView.setText(formList.get(position).getName());
		// The share button reads currentPosition, so it must follow every page selection.
		currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is kept for the file chooser; every other code goes to the Weibo SSO
        // handler when one exists.
        if(requestCode == 1) {
	        if(uploadCallback != null) {
				// Cancelled or data-less results deliver null; for example, backing out of the
				// chooser gives RESULT_CANCELED and the callback gets null.
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
	        }
		}else if(WeiboManager.getInstance().getSsoHandler() != null) {
			WeiboManager.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
        // Codes other than 0, 1 and 2 show no toast; a failure appends the SDK's error message.
        switch (baseResp.errCode) {
            case 0:  //分享成功
            	ToastUtils.showToast(MainApplication.getInstance().getString(R.string.weibosdk_demo_toast_share_success));
                break;
            case 1:  //分享取消
            	ToastUtils.showToast(MainApplication.getInstance().getString(R.string.weibosdk_demo_toast_share_canceled));
                break;
            case 2:  //分享失败
            	ToastUtils.showToast(MainApplication.getInstance().getString(R.string.weibosdk_demo_toast_share_failed) 
                        + "Error Message: " + baseResp.errMsg);
                break;
        }
	}
	
}
