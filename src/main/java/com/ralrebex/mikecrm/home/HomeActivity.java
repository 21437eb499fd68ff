package com.ralrebex.mikecrm.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.home.contact.AddContactActivity;
import com.ralrebex.mikecrm.home.contact.ExportContactActivity;
import com.ralrebex.mikecrm.home.contact.ImportContactActivity;
import com.ralrebex.mikecrm.home.contact.SearchContactAcitivity;
import com.ralrebex.mikecrm.home.form.FormFragment;
import com.ralrebex.mikecrm.login.GuideActivity;
import com.ralrebex.mikecrm.login.LoginActivity;
import com.ralrebex.mikecrm.model.DownloadService;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.MessageListener;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: a pager of the team feed, the forms and the recently contacted, and a side menu
 * with the sliding menu rows and the recent accounts.
 */
public class HomeActivity extends FragmentActivity implements MessageListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	private List<BaseFragment> fragments = null;
	private FormFragment formFragment = null;
	private ViewPager pager = null;
	private DrawerLayout drawer = null;
	private ListView menuList = null;
	private ListView accountList = null;
	private SlidingMenuAdapter menuAdapter = null;
	private UserAccountAdapter accountAdapter = null;
	private List<Map<String, String>> accounts = null;
	private WeakHandler handler = null;
	/**
	 * Set by the update check when a newer version is known; the version row starts its download.
	 */
	private String downloadUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are made anew each time (the pager and onActivityResult hold these instances),
		// so restored copies of them are not wanted.
		super.onCreate(null);
		setContentView(R.layout.home);
		if (getIntent().getBooleanExtra("from_notification", false)) {
			LoginModel.getInstance().clearNotifications(this);
		}
		handler = new WeakHandler(this);

		formFragment = FormFragment.newInstance(false);
		fragments = new ArrayList<BaseFragment>();
		fragments.add(FeedsFragment.newInstance(true));
		fragments.add(formFragment);
		fragments.add(RecentlyContactFragment.newInstance(false));
		pager = (ViewPager) findViewById(R.id.home_pager);
		// All three pages stay alive, so each keeps its list while another page is shown.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				fragments.get(position).refreshIfNeeded();
			}
		});

		drawer = (DrawerLayout) findViewById(R.id.home_drawer);
		menuAdapter = new SlidingMenuAdapter(this, R.layout.sliding_menu_list_item);
		menuList = (ListView) findViewById(R.id.sliding_menu_list);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);

		accounts = LoginModel.getInstance().getRecentAccounts();
		if (accounts == null) {
			accounts = new ArrayList<Map<String, String>>();
		}
		accountAdapter = new UserAccountAdapter(this, R.layout.user_account_list_item, accounts);
		accountAdapter.selectAccount(LoginModel.getInstance().accountStore.getAccount());
		accountList = (ListView) findViewById(R.id.user_account_list);
		accountList.setAdapter(accountAdapter);
		accountList.setOnItemClickListener(this);
		accountList.setOnItemLongClickListener(this);

		int[] buttons = {R.id.home_menu_btn, R.id.home_tab_feeds, R.id.home_tab_forms,
				R.id.home_tab_recent, R.id.add_contact_btn, R.id.search_contact_btn,
				R.id.import_contact_btn, R.id.export_contact_btn, R.id.add_account_btn,
				R.id.logout_btn};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		checkUpdate();
	}

	public void checkUpdate() {
		String version = AndroidUtils.getAppVersionName(this);
		if (version == null)
			return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("VERSION", version);
		FormRequest request = new FormRequest("handleCheckAndroidUpdate.php",
				JsonUtils.toJson(params), new HomeActivityTask(this, 1), this);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * The update check's answer: flag true names the new package, which shows the version row's
	 * badge.
	 */
	public void handleResponse(JSONObject response) throws JSONException {
		if (response != null && response.getBoolean("flag")) {
			downloadUrl = response.getJSONObject("data").getString("package");
			menuAdapter.setShowBadge(true);
			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is a form opened from FormFragment.
		if (requestCode == 0 && data != null && data.getBooleanExtra("is_refresh", false)) {
			formFragment.refreshList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == menuList) {
			switch (position) {
			case 0:
				startActivity(new Intent(this, GuideActivity.class).putExtra("from_sliding_menu", true));
				break;
			case 1:
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case 3:
				if (downloadUrl != null) {
					startService(new Intent(this, DownloadService.class).putExtra("url", downloadUrl));
				}
				break;
			default:
				break;
			}
		} else if (position != accountAdapter.selectedIndex) {
			// Switching logs the device out of this account, then logs in the chosen one.
			ToastUtils.showProgressDialog(this, R.string.home_switch_account, R.string.please_wait);
			LoginModel.getInstance().removeDeviceAt(handler, position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		LoginModel.getInstance().showRemoveAccountDialog(handler, this, position);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu_btn:
			drawer.openDrawer(GravityCompat.START);
			break;
		case R.id.home_tab_feeds:
			pager.setCurrentItem(0);
			break;
		case R.id.home_tab_forms:
			pager.setCurrentItem(1);
			break;
		case R.id.home_tab_recent:
			pager.setCurrentItem(2);
			break;
		case R.id.add_contact_btn:
			startActivity(new Intent(this, AddContactActivity.class));
			break;
		case R.id.search_contact_btn:
			startActivity(new Intent(this, SearchContactAcitivity.class));
			break;
		case R.id.import_contact_btn:
			startActivity(new Intent(this, ImportContactActivity.class));
			break;
		case R.id.export_contact_btn:
			startActivity(new Intent(this, ExportContactActivity.class));
			break;
		case R.id.add_account_btn:
			LoginModel.getInstance().openLoginActivity(this);
			break;
		case R.id.logout_btn:
			ToastUtils.showProgressDialog(this, R.string.home_logout, R.string.please_wait);
			LoginModel.getInstance().removeDevice(handler);
			break;
		default:
			break;
		}
	}

	/**
	 * LoginModel's codes: 0 logged out, 1 switched (arg1 index, obj name), 2 login failed, 3 no
	 * answer, 4 the saved account at arg1 removed.
	 */
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0:
			LoginModel.getInstance().logout(this);
			LoginModel.getInstance().clearSession();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case 1:
			Map<String, String> account = accounts.get(msg.arg1);
			LoginModel.getInstance().saveLoginState(this, account.get("account"),
					account.get("password"), (String) msg.obj);
			// A new home screen loads every page for the new account.
			startActivity(new Intent(this, HomeActivity.class));
			finish();
			break;
		case 2:
			ToastUtils.showToast(R.string.login_failed_tips);
			break;
		case 3:
			ToastUtils.showToast(R.string.home_network_error);
			break;
		case 4:
			accountAdapter.selectedIndex = -1;
			accountAdapter.selectAccount(LoginModel.getInstance().accountStore.getAccount());
			accountAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
