/*
 * Shows one form's feedback list with refresh and load-more paging, a share menu and a QR-code
 * dialog. Requests go out through FormDetailCallback, which calls back into handleFeedbackResponse
 * or showQrDialog; batchNo, nextCursor and lastCreatedOn carry the paging state between calls.
 * Tapping a row opens FeedbackDetailActivity with the whole list, and onActivityResult takes back
 * the changed list from it. goBack reports through is_refresh whether the previous page should
 * reload, or opens the home screen when this page was opened from a notification as the only
 * activity.
 */
package com.ralrebex.mikecrm.home.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.app.MainApplication;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.model.AuthCallback;
import com.ralrebex.mikecrm.model.PushMsgReceiver;
import com.ralrebex.mikecrm.model.WeChatShareManager;
import com.ralrebex.mikecrm.model.WeiboManager;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.NormalDialogFragment;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.ralrebex.mikecrm.view.ScrollStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormDetailActivity extends FragmentActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
											AdapterView.OnItemClickListener, IWeiboHandler.Response, ScrollStateListener {
	
	/**
	 * onItemClick starts the feedback page with this code, and onActivityResult recognises its
	 * returns by it.
	 */
	private final int REQUEST_FEEDBACK = 1;  //反馈详情页的请求码
	private final int REQUEST_REFRESH = 2;
	private final int MODE_NONE = 0;
	private final int MODE_INIT = 1;         //初始刷新数据方式
	private EmptyDataView emptyView = null;
	
	ProgressBar progressBar = null;
	private RefreshListView listView = null;  //反馈内容列表
	
	private PopupMenu sharePopupMenu = null;  //分享菜单
	/**
	 * Read from the form_news extra; initViews uses it at once, so the intent must carry it.
	 */
	FormNews formNews = null;        //该表单相关信息
	private String shareUrl = null;          //分享链接
	
	/**
	 * 0 means the first page; a load-more sets it to the cursor the server last returned.
	 */
	private int batchNo = 0;               //当前列表加载的批次
	/**
	 * Taken from the response's next value; 0 means there is no further page, and finishLoad then
	 * turns load-more off.
	 */
	private int nextCursor = 0;            //下次请求数据的开始标记
	private int pageSize = 40;             //每次加载的列表使用数量
	/**
	 * Set only when batchNo is 0, so every later page of the same listing is asked for with the
	 * same timestamp as the first.
	 */
	private String lastCreatedOn = null;   //第一次请求的时间
	private List<FeedbackNews> feedbackList = null;
	private FeedbackAdapter feedbackAdapter = null;
	/**
	 * Load modes are MODE_INIT (refresh) and the literal 2 from onLoadMore; finishLoad treats
	 * any mode other than MODE_INIT as load-more.
	 */
	private int loadMode = MODE_INIT;      //判断表单加载列表数据的方式（1：刷新，2：加载更多）
	/**
	 * Only ever switched on, in onActivityResult, and sent back to the caller by goBack.
	 */
	private boolean isRefreshed = false;   //判断是否需要刷新前一个页面
	private boolean fromNotification = false;   //判断是否从消息提醒打开该页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_detail);
		initViews();
	}

	protected void initViews() {
		fromNotification = getIntent().getBooleanExtra("from_notification", false);
		// Opening the form from a notification clears the pending form ids and resets the
		// notification counter.
		if (fromNotification) {
			PushMsgReceiver.pendingFormIds.clear();
			PushMsgReceiver.notifyIndex = 1;
		} //当打开此页面时需要清空通知
		formNews = getIntent().getParcelableExtra("form_news");
		// Share link built from the base URL and the form's token; every share item and the QR
		// request use it.
		shareUrl = AppSettings.baseUrl + "f.php?t=" + formNews.getToken();
		
		//初始化顶部左侧返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.top_left_btn);
		backBtn.setBackgroundResource(R.drawable.back_btn);
		backBtn.setOnClickListener(this);
		//标题居中
		TextView centerTitle = (TextView) findViewById(R.id.top_center_title);
		centerTitle.setText(formNews.getName());
		//初始化顶部右侧分享按钮
		ImageButton shareBtn = (ImageButton) findViewById(R.id.top_right_btn);
		shareBtn.setBackgroundResource(R.drawable.share_btn);
		shareBtn.setOnClickListener(this);
		//表单反馈内容
		feedbackList = new ArrayList<FeedbackNews>();
		listView = (RefreshListView) findViewById(R.id.feedback_list);
		listView.setPullLoadEnable(true);
		feedbackAdapter = new FeedbackAdapter(this, R.layout.feedback_list_item, feedbackList);
		listView.setAdapter(feedbackAdapter);
		listView.setOnItemClickListener(this);
		listView.setRefreshListViewListener(this);
		// Load-more stays disabled until finishLoad sees a non-zero cursor.
		listView.setPullLoadEnable(false); //禁止底部加载更多
		progressBar = (ProgressBar) findViewById(R.id.center_progress);
		emptyView = (EmptyDataView) findViewById(R.id.empty_data_layout);
		// Starts the first refresh as soon as the views are ready.
		loadFeedbacks();
	}

	public void loadFeedbacks() {
		// With an empty form id no refresh starts, and the list stays empty.
		if (!TextUtils.isEmpty(formNews.getId())) {
			listView.refreshImmediately();
		}
	}
	
	public void requestFeedbacks() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (batchNo == 0) {
			lastCreatedOn = DateUtils.currentTimeString();
		}
		parameters.put("LASTCREATEDON", lastCreatedOn);
		parameters.put("FRID", formNews.getId());
		parameters.put("BATCHNO", "" + batchNo);  //首次加载batchNo为0，以后每次为上次的nextCursor
		parameters.put("LCN", "" + pageSize);
		parameters.put("CONDITIONS", new HashMap<String, Object>());
		// The callback receives the loadMode in force when the request is sent, so a later change
		// of mode does not alter how this response is handled.
		FormRequest formRequest = new FormRequest("handleGetFeedbacksFilter.php", JsonUtils.toJson(parameters), 
															new FormDetailCallback(this, 0, loadMode), this);
		RequestManager.getInstance().addRequest(formRequest);
	}
	
	/**
	 * A refresh empties the list before filling it, and a load-more appends. A false flag resets
	 * batchNo and, on refresh, empties the list. A null response, or a true flag without a data
	 * object, leaves the list as it is. In every case the empty view and the list's loading state
	 * are then updated.
	 */
	public void handleFeedbackResponse(JSONObject response, int mode) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag") && response.get("data") instanceof JSONObject) {
				JSONObject dataObj = (JSONObject) response.get("data");
				// A missing next field counts as no further page.
				if (dataObj.has("next")) {
					nextCursor = dataObj.getInt("next");
				} else {
					nextCursor = 0;
				}
				if (mode == MODE_INIT) {
					feedbackList.clear();
					ToastUtils.showToast(R.string.refresh_success);
				}
				JsonUtils.fillList(feedbackList, dataObj.get("feedbacks"), FeedbackNews.class);
				feedbackAdapter.notifyDataSetChanged();
			} else if (!response.getBoolean("flag")){
				batchNo = 0;
				if (mode == MODE_INIT) {
					feedbackList.clear();
					feedbackAdapter.notifyDataSetChanged();
				}
			}
		}
		// The empty view gets the raw response, null included, so it can choose what to show.
		if (feedbackList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setEmptyVisibility(response);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		finishLoad(mode);
	}
	
	public void finishLoad(int mode) {
		// Only the indicator of the running load mode is stopped.
		if (mode == MODE_INIT) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		if (nextCursor == 0) {
			listView.setPullLoadEnable(false); //禁止底部加载更多
		} else {
			listView.setPullLoadEnable(true); //启用底部加载更多
		}
	}
	
	public void showSharePopMenu(View anchor) {
		// The menu is built on the first call and anchored to the view given then; later calls
		// reuse it.
		if (sharePopupMenu == null) {
			sharePopupMenu = new PopupMenu(this, anchor);
			sharePopupMenu.getMenuInflater().inflate(R.menu.form_share_menu, sharePopupMenu.getMenu());
			sharePopupMenu.setOnMenuItemClickListener(this);
		}
		sharePopupMenu.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps during a refresh are ignored.
		if (!listView.isRefreshing()) {
			Intent intent = new Intent();
			// The whole list is sent so the detail page can page through every feedback; the cast
			// holds because feedbackList is created as an ArrayList.
			intent.putParcelableArrayListExtra("feedback_data", (ArrayList<? extends Parcelable>) feedbackList);
			intent.putExtra("form_name", formNews.getName());
			// List positions are one ahead of list indexes, so position 1 opens feedback 0.
			intent.putExtra("feedback_position", position - 1);
			intent.putExtra("form_id", formNews.getId());
			intent.setClass(this, FeedbackDetailActivity.class);
			startActivityForResult(intent, REQUEST_FEEDBACK);
		}
	}

	@Override
	public void onLoadMore() {
		// 加载更多数据
		loadMode = 2;
		batchNo = nextCursor;
		requestFeedbacks();
	}

	@Override
	public void onRefresh() {
		// 重新请求数据，清空之前请求到的数据
		loadMode = MODE_INIT;
		batchNo = 0;
		requestFeedbacks();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			goBack();
			break;
		case R.id.top_right_btn:
			showSharePopMenu(v);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back event, not to repeats while the key is held, and then
        // still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	public void goBack() {
		Intent intent = new Intent();
		// When opened from a notification as the only activity there is no caller to return to, so
		// the home screen is started instead of setting a result.
		if (fromNotification && AndroidUtils.getTopActivityCount(this) == 1) {
			//如果是从通知栏进入且该界面为第一个界面，则进入首页
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			intent.putExtra("is_refresh", isRefreshed);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.weixin_friends:
			// The two WeChat items differ only in the last argument: false for the friends item
			// and true for the moments item.
			WeChatShareManager.getInstance().shareWebpage(formNews.getFormTitle(), "\n" + getString(R.string.mike_website), 
																							shareUrl, false);
			break;
		case R.id.qr_code:
			requestQrCode(shareUrl);
			break;
		case R.id.copy:
			copyToClipboard(shareUrl);
			break;
		case R.id.weixin_moments:
			WeChatShareManager.getInstance().shareWebpage(formNews.getFormTitle(), "\n" + getString(R.string.mike_website), 
																							shareUrl, true);
			break;
		case R.id.sina_weibo:
			shareToWeibo(shareUrl);
			break;
		default:
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}
	
	public void copyToClipboard(String content) {
		// An empty or null link copies nothing and shows no toast.
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
			ToastUtils.showToast(R.string.copy_tips);
		}
	}
	
	public void requestQrCode(String shareUrl) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("URL", shareUrl);
		// The spinner is shown before the QR request is queued with request type 1.
		progressBar.setVisibility(View.VISIBLE);
		FormRequest formRequest = new FormRequest("handleGetFormQR.php", 
								JsonUtils.toJson(parameters), new FormDetailCallback(this, 1, -1), this);
		RequestManager.getInstance().addRequest(formRequest);
	}
	
	public void showQrDialog(JSONObject response) throws JSONException {
		// The response's data value is a path relative to the base URL; a null response or a false
		// flag shows nothing.
		if (response != null && response.getBoolean("flag")) {
			String qrUrl = AppSettings.baseUrl + response.getString("data");
			NormalDialogFragment qrDialog = NormalDialogFragment.newInstance(null);
			ImageView qrView = new ImageView(this);
			// The QR image is a 200 dp square, centred, and is also loaded at that size.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtils.dpToPx(200), AndroidUtils.dpToPx(200));
			params.gravity = Gravity.CENTER;
			RequestManager.getInstance().loadImage(qrView, qrUrl, AndroidUtils.dpToPx(200), AndroidUtils.dpToPx(200));
			qrDialog.setTitleVisibility(View.GONE);  //隐藏标题
			// The side margin is half of the screen width left after the 200 dp image; on a 360 dp
			// wide screen that is (360 - 200) / 2 = 80.
			qrDialog.setDialogWidthMargin((float) ((AndroidUtils.pxToDp(AndroidUtils.getScreenWidth()) - 200) / 2));
			qrDialog.setContentView(qrView, params);
			qrDialog.show(getSupportFragmentManager(), "dialog");
		}
	}
	
	public void shareToWeibo(final String shareUrl) {
		// The share runs only in the onAuthSuccess callback, after authorisation has succeeded.
		WeiboManager.getInstance().register(new AuthCallback() {
			
			@Override
			public void onAuthSuccess() {
				WeiboManager.getInstance().shareWebpage(shareUrl, formNews.getFormTitle());
			}
		}, this);
	}
	
	//新浪微博回调方法
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the new intent to the Weibo manager, which reports back through onResponse.
		WeiboManager.getInstance().handleResponse(intent, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return from the feedback page sets isRefreshed and never clears it, so goBack reports
		// every change made since this page opened.
		if (requestCode == REQUEST_FEEDBACK) {
			// A missing extra counts as false, so a return without a deletion leaves isRefreshed
			// unchanged.
			boolean isUnReadDelete = data.getBooleanExtra("is_unRead_delete", false);
			isRefreshed |= isUnReadDelete;
			boolean isMarkProcess = data.getBooleanExtra("is_mark_process", false);  //该反馈是否被标记为处理
			List<FeedbackNews> tempList = data.getParcelableArrayListExtra("feedback_data");
			//tempList不为null时，需要刷新内容列表
			if (isUnReadDelete || isMarkProcess) {
				if (tempList != null) {
					feedbackList.clear();
					if (!tempList.isEmpty()) {
						feedbackList.addAll(tempList);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.showNoResult();
					}
					feedbackAdapter.notifyDataSetChanged();
				} else {
					listView.smoothRefresh();
				}
			}
		} else {
			// Results for any other request code are forwarded to the Weibo login handler when one
			// exists.
			if (WeiboManager.getInstance().getSsoHandler() != null) {
	            WeiboManager.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
	        }
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0：成功，1：取消，2：失败
		switch (baseResp.errCode) {
        case 0:
            ToastUtils.showToast(MainApplication.getInstance().getString(R.string.weibosdk_demo_toast_share_success));
            break;
        case 1:
            ToastUtils.showToast(MainApplication.getInstance().getString(R.string.weibosdk_demo_toast_share_canceled));
            break;
        case 2:
            // The failure toast ends with the SDK's error message.
            ToastUtils.showToast(MainApplication.getInstance().getString(R.string.weibosdk_demo_toast_share_failed)
            		 								+ "Error Message: " + baseResp.errMsg);
            break;
        default:
            break;
        }
	}
	
}
