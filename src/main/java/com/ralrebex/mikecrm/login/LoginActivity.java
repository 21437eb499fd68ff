/*
 * Runs the login screen. It checks the account and password fields, sends the encrypted password
 * to LoginModel, and receives results and popup clicks as messages through one WeakHandler built
 * with this activity. In normal mode (type 0) the account field is prefilled from the saved
 * account history, and its right icon opens a dropdown of those accounts where entries can be
 * picked or removed. In add-account mode (type 1) a top bar with a back button is shown instead
 * and no history is loaded. A successful login saves the lower-cased account, the encrypted
 * password and the user name, then opens HomeActivity.
 */
package com.ralrebex.mikecrm.login;

import android.text.TextUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.EncryptUtil;
import com.ralrebex.mikecrm.util.LogUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.home.WebViewActivity;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.MessageListener;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.view.AccountEditText;
import com.ralrebex.mikecrm.view.ActionCallback;

import java.util.List;
import java.util.Locale;

public class LoginActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MessageListener, ActionCallback {

	/** 0为正常登录，1为添加新的登录账号 */
	private int type;

	AccountEditText accountInput = null;

	private EditText passwordInput = null;

	private Button loginButton = null;

	private TextView forgetAccountView = null;

	private TextView forgetPasswordView = null;

	private ImageButton backButton = null;

	private List<String> accountList = null;

	private ListView popupList = null;

	private AccountPopAdapter popupAdapter = null;

	PopupWindow accountPopup = null;

	/**
	 * This field is static and is replaced on each onCreate. It is passed both to LoginModel.login
	 * and to the popup adapter, so login results and row clicks share one message path.
	 */
	private static WeakHandler loginHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// A missing type extra means 0, normal login.
		type = getIntent().getIntExtra("type", 0);
		loginHandler = new WeakHandler(this);
		initViews();
	}

	private void initViews() {
		accountInput = (AccountEditText) findViewById(R.id.account);
		accountInput.setOnRightCompoundListener(this);
		passwordInput = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		forgetAccountView = (TextView) findViewById(R.id.forget_account);
		forgetAccountView.setOnClickListener(this);
		forgetPasswordView = (TextView) findViewById(R.id.forget_password);
		forgetPasswordView.setOnClickListener(this);
		// In this mode accountList stays null, and the icon that opens the popup is hidden.
		if (type == 1) {
			accountInput.setRightIconVisible(false);
			View view = ((ViewStub) findViewById(R.id.view_stub_top_bar))
					.inflate();
			backButton = (ImageButton) view.findViewById(R.id.top_left_btn);
			backButton.setBackgroundResource(R.drawable.back_btn);
			backButton.setOnClickListener(this);
			TextView titleView = (TextView) view
					.findViewById(R.id.top_center_title);
			titleView.setText(R.string.add_account);
		} else if (type == 0) {
			accountList = LoginModel.getInstance().getAccountHistory();
			// An empty or missing history hides the popup icon. Otherwise entry 0 is filled in
			// with the cursor placed at its end.
			if (accountList == null || accountList.isEmpty()) {
				accountInput.setRightIconVisible(false);
			} else if (accountList != null) {
				accountInput.setRightIconVisible(true);
				accountInput.setText(accountList.get(0));
				accountInput.setSelection(accountList.get(0).length());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.forget_account:
			openForgetAccount();
			break;
		case R.id.forget_password:
			openForgetPassword();
			break;
		case R.id.top_left_btn:
			finish();
			break;
		}
	}

	public void openForgetAccount() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("top_title", getString(R.string.find_account));
		intent.putExtra("web_url", "forgetUID.php");
		startActivity(intent);
	}

	public void openForgetPassword() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("top_title", getString(R.string.find_password));
		intent.putExtra("web_url", "forgetPassword.php");
		intent.putExtra("user_account", accountInput.getText().toString()
				.trim());
		startActivity(intent);
	}

	public void login() {
		String account = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		// The account is trimmed but the password is not, so spaces in a password are kept.
		if (account.equals("")) {
			ToastUtils.showToast(getString(R.string.account_no_empty));
		} else if (password.equals("")) {
			ToastUtils.showToast(getString(R.string.password_no_empty));
		} else {
			ToastUtils.showProgressDialog(this, R.string.login,
					R.string.please_wait);
			AndroidUtils.hideKeyboard(accountInput);
			// Only the encrypted password is sent. The outcome comes back through loginHandler as
			// message 1 or 2.
			LoginModel.getInstance().login(loginHandler, account,
					EncryptUtil.encrypt(password));
		}
	}

	/**
	 * 1 means success with the user name in msg.obj. 2 means failure. 4 selects and 5 removes
	 * the account at msg.arg1.
	 */
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final String userName = (String) msg.obj;
			// 保存登录状态
			String accountLower = accountInput.getText().toString().trim()
					.toLowerCase(Locale.ROOT);
			String pass = EncryptUtil.encrypt(passwordInput.getText().toString());
			LoginModel.getInstance().saveLoginState(this, accountLower, pass,
					userName);
			// 保存登陆账号和密码
			LoginModel.getInstance().saveRecentAccount(accountLower, pass);
			LoginModel.getInstance().addAccountHistory(accountLower);
			ToastUtils.showToast(getString(R.string.login_success_tips));
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP removes any activities above an existing HomeActivity in the task, and
			// finish drops this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case 2:
			ToastUtils.showToast(R.string.login_failed_tips);
			break;
		case 4:
			int index = msg.arg1;
			// arg1 is the row position set by AccountPopAdapter and indexes accountList, the list
			// handed to that adapter.
			String accountItem = accountList.get(index);
			// A different, non-empty account replaces the text and clears the stale password. The
			// popup closes either way.
			if (!TextUtils.isEmpty(accountItem)
					&& !accountInput.getText().toString().trim()
							.equals(accountItem)) {
				accountInput.setText(accountItem);
				passwordInput.setText("");
			}
			accountPopup.dismiss();
			break;
		case 5:
			int idx = msg.arg1;
			// The entry is removed and the shortened history saved at once, then the rows are
			// refreshed and the popup re-measured. Removing the last entry also hides the icon and
			// closes the popup.
			accountList.remove(idx);
			LoginModel.getInstance().saveAccountHistory(accountList);
			popupAdapter.notifyDataSetChanged();
			updatePopupHeight();
			if (accountList.isEmpty()) {
				accountInput.setRightIconVisible(false);
				accountPopup.dismiss();
			}
			break;
		}
	}

	@Override
	public void onAction() {
		// The popup is built once, on the first icon press, and reused afterwards. Its width is
		// the account field's width at that moment.
		if (accountPopup == null) {
			popupList = new ListView(LoginActivity.this);
			popupAdapter = new AccountPopAdapter(loginHandler,
					LoginActivity.this, R.layout.account_pop_item, accountList);
			popupList.setAdapter(popupAdapter);
			popupList.setOnItemClickListener(this);
			accountPopup = new PopupWindow(popupList, accountInput.getWidth(),
					LayoutParams.WRAP_CONTENT);
			updatePopupHeight();
			accountPopup.setOutsideTouchable(true);
			accountPopup.setBackgroundDrawable((getResources()
					.getDrawable(R.drawable.popmenu_bg)));
			accountPopup.setContentView(popupList);
			accountPopup.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The flag only marks outside touches that land on the right icon. Returning
					// false leaves the event to the popup's own handling.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE
							&& accountInput.isTouchOnRightIcon(event.getX())) {
						// 弹窗外的触摸落在输入框右侧图标上时做标记
						accountInput.outsideTouched = true;
					}
					return false;
				}

			});
		}
		if (!accountPopup.isShowing()) {
			// The keyboard is hidden first, and the dropdown is shown 300 ms later rather than
			// while the keyboard is still closing.
			AndroidUtils.hideKeyboard(accountInput);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					accountPopup.showAsDropDown(accountInput);
				}
			}, 300);
		}
	}

	public void updatePopupHeight() {
		int listHeight = measureListHeight(popupAdapter, popupList);
		// The popup may be at most as tall as the gap between the bottoms of the account field and
		// the login button. For example, bottoms at 300 and 700 give a 400 px cap: a list
		// measuring 520 px is set to 400, and one measuring 250 px goes back to WRAP_CONTENT.
		if (listHeight > (loginButton.getBottom() - accountInput.getBottom())) {
			accountPopup.setHeight(loginButton.getBottom()
					- accountInput.getBottom());
		} else if (accountPopup.getHeight() != LayoutParams.WRAP_CONTENT) {
			// update ignores a negative height, so the popup's own height is reset first.
			accountPopup.setHeight(LayoutParams.WRAP_CONTENT);
			accountPopup.update(accountInput.getWidth(),
					LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same selection rule as message 4, used when the list row itself reports the click.
		String accountItem = accountList.get(position);
		if (!TextUtils.isEmpty(accountItem)
				&& !accountInput.getText().toString().trim()
						.equals(accountItem)) {
			accountInput.setText(accountItem);
			passwordInput.setText("");
		}
		accountPopup.dismiss();

	}

	/**
	 * Measures each row with unspecified size and adds one divider between each pair of rows. For
	 * example, three 60 px rows with 1 px dividers give 180 + 2 = 182. A null adapter gives 0, and
	 * an empty adapter gives minus one divider height.
	 */
	public int measureListHeight(BaseAdapter adapter, ListView listView) {
		int height = 0;
		if (adapter == null) {
			return height;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// adapter.getCount()-1 ListView item间separator的高度
		height = totalHeight + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		LogUtils.debug("listView height: " + height);
		LogUtils.debug("systemScreen Height:" + AndroidUtils.getScreenHeight());
		return height; // listView.getDividerHeight()获取子项间分隔符占用的高度
	}

}
