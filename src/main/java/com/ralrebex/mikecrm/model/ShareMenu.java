package com.ralrebex.mikecrm.model;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.net.ResponseCallback;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share popup for one form (R.menu.form_share_menu): WeChat friends or moments, Weibo, the QR code
 * in a dialog, or the link copied. The link is baseUrl + "f.php?t=" + token. The activity must be a
 * FragmentActivity (the QR dialog) and, for Weibo, an IWeiboHandler.Response that passes
 * onNewIntent and onActivityResult to WeiboManager.
 */
public class ShareMenu implements PopupMenu.OnMenuItemClickListener {

	private FragmentActivity activity = null;
	private PopupMenu popupMenu = null;
	private FormNews formNews = null;

	public ShareMenu(Activity activity, View anchor) {
		this.activity = (FragmentActivity) activity;
		popupMenu = new PopupMenu(activity, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.form_share_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(this);
	}

	public void setNews(FormNews formNews) {
		this.formNews = formNews;
	}

	public void show() {
		popupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		final FormNews news = formNews;
		final String shareUrl = AppSettings.baseUrl + "f.php?t=" + news.getToken();
		switch (item.getItemId()) {
		case R.id.weixin_friends:
			WeChatShareManager.getInstance().shareWebpage(news.getFormTitle(), "\n" + activity.getString(R.string.mike_website),
																							shareUrl, false);
			break;
		case R.id.weixin_moments:
			WeChatShareManager.getInstance().shareWebpage(news.getFormTitle(), "\n" + activity.getString(R.string.mike_website),
																							shareUrl, true);
			break;
		case R.id.sina_weibo:
			// Sharing starts only after Weibo authorisation succeeds.
			WeiboManager.getInstance().register(new AuthCallback() {

				@Override
				public void onAuthSuccess() {
					WeiboManager.getInstance().shareWebpage(shareUrl, news.getFormTitle());
				}
			}, activity);
			break;
		case R.id.qr_code:
			requestQrCode(shareUrl);
			break;
		case R.id.copy:
			copyToClipboard(shareUrl);
			break;
		default:
			break;
		}
		return false;
	}

	public void copyToClipboard(String content) {
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
			ToastUtils.showToast(R.string.copy_tips);
		}
	}

	public void requestQrCode(String shareUrl) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("URL", shareUrl);
		FormRequest formRequest = new FormRequest("handleGetFormQR.php", JsonUtils.toJson(parameters), new ResponseCallback() {

			JSONObject response = null;

			@Override
			public void onSuccess(JSONObject json) {
				response = json;
			}

			@Override
			public void onFinish() throws JSONException {
				showQrDialog(response);
			}
		}, activity);
		RequestManager.getInstance().addRequest(formRequest);
	}

	/**
	 * "data" is the image path relative to baseUrl; the dialog is narrowed to the 200 dp image.
	 */
	public void showQrDialog(JSONObject response) throws JSONException {
		if (response != null && response.getBoolean("flag") && !activity.isFinishing()) {
			String qrUrl = AppSettings.baseUrl + response.getString("data");
			NormalDialogFragment qrDialog = NormalDialogFragment.newInstance(null);
			ImageView qrView = new ImageView(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtils.dpToPx(200), AndroidUtils.dpToPx(200));
			params.gravity = Gravity.CENTER;
			RequestManager.getInstance().loadImage(qrView, qrUrl, AndroidUtils.dpToPx(200), AndroidUtils.dpToPx(200));
			qrDialog.setTitleVisibility(View.GONE);
			qrDialog.setDialogWidthMargin((float) ((AndroidUtils.pxToDp(AndroidUtils.getScreenWidth()) - 200) / 2));
			qrDialog.setContentView(qrView, params);
			qrDialog.show(activity.getSupportFragmentManager(), "dialog");
		}
	}
}
