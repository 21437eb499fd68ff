/*
 * Robolectric tests of the home side panel's saved accounts: switching to another one, a refused
 * switch, removing one after confirming, adding, and logging out. Before each test, setUp clears
 * LoginModel's cached account list so it is read again from this test's prefs, then logs in.
 * indexOf maps an account name to its position in the model's list. That position is what the
 * panel's list uses, so tests can tap or long-press the right row.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.igexin.slavesdk.MessageManager;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.login.LoginActivity;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.EncryptUtil;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The side panel's accounts: switch, add, remove a saved one, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	static {
		TestSupport.server();
	}

	/**
	 * Shared singletons, read once per test instance.
	 */
	Application app = RuntimeEnvironment.getApplication();
	Store store = TestSupport.store();
	LoginModel model = LoginModel.getInstance();

	@Before
	public void setUp() throws Exception {
		// the model keeps its account list across tests: read it again from this test's prefs
		Field cached = LoginModel.class.getDeclaredField("recentAccounts");
		cached.setAccessible(true);
		cached.set(model, null);
		TestSupport.login();
	}

	int indexOf(String account) {
		// Linear scan of the model's saved accounts. Returns -1 when the name is absent, which the
		// removal test relies on.
		List<Map<String, String>> accounts = model.getRecentAccounts();
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).get("account").equals(account)) {
				return i;
			}
		}
		return -1;
	}

	UserAccountAdapter adapter(HomeActivity a) {
		return (UserAccountAdapter) HomeUi.list(a, R.id.user_account_list).getAdapter();
	}

	@Test
	public void switchLogsInTheChosenAccountAndReopensHome() {
		// the server compares emails ignoring case: a second saved account of the seed user
		String other = store.account.email.toUpperCase();
		// Saved with the real password encrypted, so logging in with it succeeds.
		model.saveRecentAccount(other, EncryptUtil.encrypt(store.account.password));
		HomeActivity a = HomeUi.home();
		// The adapter highlights the account currently signed in.
		assertEquals(indexOf(store.account.email), adapter(a).selectedIndex);
		HomeUi.tap(HomeUi.list(a, R.id.user_account_list), indexOf(other));
		// After the switch the account store holds the upper-case form, and home is started again
		// while this one finishes.
		assertEquals(other, model.accountStore.getAccount());
		assertEquals(HomeActivity.class.getName(), HomeUi.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchToAWrongPasswordIsRefused() {
		// An account the server does not know, so switching to it must fail.
		model.saveRecentAccount("nobody@example.com", EncryptUtil.encrypt("wrong"));
		HomeActivity a = HomeUi.home();
		HomeUi.tap(HomeUi.list(a, R.id.user_account_list), indexOf("nobody@example.com"));
		assertEquals(HomeUi.str(R.string.login_failed_tips), HomeUi.toast());
		// A failed switch keeps the current account and stays on this screen.
		assertEquals(store.account.email, model.accountStore.getAccount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void removeASavedAccountAfterConfirming() {
		model.saveRecentAccount("old@example.com", EncryptUtil.encrypt("old"));
		HomeActivity a = HomeUi.home();
		ListView list = HomeUi.list(a, R.id.user_account_list);
		int before = list.getAdapter().getCount();
		// Calls the long-click listener directly with a null view, which opens the confirmation
		// that HomeUi.ok accepts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf("old@example.com"), 0);
		HomeUi.ok(a);
		assertEquals(-1, indexOf("old@example.com"));
		// The account must also be gone from the "recently_account" prefs list, not only from
		// memory.
		assertFalse(PrefsUtils.getList("recently_account", null,
				new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() {}).toString().contains("old@"));
		assertEquals(before - 1, list.getAdapter().getCount());
		// Removing a row above or below must not move the highlight off the current account.
		assertEquals(indexOf(store.account.email), adapter(a).selectedIndex);
	}

	@Test
	public void addAccountOpensLogin() {
		HomeActivity a = HomeUi.home();
		a.findViewById(R.id.add_account_btn).performClick();
		Intent login = HomeUi.next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Type 1 marks a login opened to add an account, since a missing extra reads as 0.
		assertEquals(1, login.getIntExtra("type", 0));
	}

	@Test
	public void logoutRemovesTheDeviceAndOpensLogin() {
		// Initializing the push SDK stores a cid in prefs and registers it with the server as a
		// device.
		MessageManager.getInstance().initialize(app);
		TestSupport.settle();
		String cid = PrefsUtils.getString("cid", null);
		assertTrue(store.devices.contains(cid));
		HomeActivity a = HomeUi.home();
		a.findViewById(R.id.logout_btn).performClick();
		TestSupport.settle();
		// Logout unregisters the device, then clears the account and the session cookie before
		// opening login.
		assertFalse(store.devices.contains(cid));
		assertNull(model.accountStore.getAccount());
		assertNull(model.getSessionCookie());
		assertEquals(LoginActivity.class.getName(), HomeUi.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
