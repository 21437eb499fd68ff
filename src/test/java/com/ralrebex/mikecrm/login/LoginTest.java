/*
 * Robolectric tests that drive LoginActivity through its views against the server from
 * TestSupport, then check the toast, the started intent, the stored preferences and LoginModel's
 * state. Each test builds a fresh activity with open(), then types and clicks through logIn, which
 * calls TestSupport.settle before any assertion runs. LoginModel is one instance shared by every
 * test, so setUp clears its cached recent-account list by reflection before each test. The
 * drop-down tests touch the right edge of the account field and then advance the main looper so
 * the delayed popup shows.
 */
package com.ralrebex.mikecrm.login;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.home.WebViewActivity;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.EncryptUtil;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.view.AccountEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the saved-accounts drop-down, the forgot pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static {
		// Runs once when the class loads, so the server is up before any field or test below uses
		// it.
		TestSupport.server();
	}

	/**
	 * The server's seeded account; the login tests type its email and password.
	 */
	Store.Account seed = TestSupport.server().store().account;

	/** LoginModel is a singleton kept across tests: forget its cached saved-account list. */
	static void forgetCachedAccounts() throws Exception {
		// The field is found by its exact private name, so renaming it in LoginModel makes every
		// test here fail with NoSuchFieldException.
		Field field = LoginModel.class.getDeclaredField("recentAccounts");
		field.setAccessible(true);
		// Setting the field to null drops whatever list an earlier test left cached in the shared
		// instance.
		field.set(LoginModel.getInstance(), null);
	}

	@Before
	public void setUp() throws Exception {
		// Needed before every test because the singleton outlives each activity and each test.
		forgetCachedAccounts();
	}

	static LoginActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and its listeners set. A null intent opens the plain login mode with no extras.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	static void logIn(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		TestSupport.settle();
	}

	@Test
	public void rightPasswordOpensHomeAndStoresTheAccount() {
		LoginActivity activity = open(null);
		logIn(activity, " " + seed.email.toUpperCase() + " ", seed.password);

		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.ralrebex.mikecrm.home.HomeActivity", home.getComponent().getClassName());
		// The flags must equal CLEAR_TOP exactly; any extra flag fails this.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.login_success_tips), ShadowToast.getTextOfLatestToast());
		String account = seed.email.toLowerCase();
		assertEquals(account, PrefsUtils.getString("account", null));
		// The password is stored only in its encrypted form, so it is compared against
		// EncryptUtil.encrypt of the plain text.
		assertEquals(EncryptUtil.encrypt(seed.password), PrefsUtils.getString("password", null));
		assertEquals(seed.name, PrefsUtils.getString("user_name", null));
		// After one login the history holds just this one account.
		assertEquals(Arrays.asList(account), LoginModel.getInstance().getAccountHistory());
		assertEquals(account, LoginModel.getInstance().getRecentAccounts().get(0).get("account"));
		// The login reply must leave a session cookie in the model.
		assertNotNull(LoginModel.getInstance().getSessionCookie());
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity activity = open(null);
		logIn(activity, seed.email, seed.password + "x");
		assertEquals(activity.getString(R.string.login_failed_tips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused login stores nothing: no account, and a history of null rather than an empty
		// list.
		assertNull(PrefsUtils.getString("account", null));
		assertNull(LoginModel.getInstance().getAccountHistory());
	}

	@Test
	public void emptyFieldsShowTheirMessagesAndSendNothing() {
		LoginActivity activity = open(null);
		// The served-request count is taken here and compared at the end, proving neither invalid
		// attempt reached the server.
		int served = TestSupport.server().served();
		// An account of spaces only counts as empty, so the account is trimmed before it is
		// checked.
		logIn(activity, "  ", "secret");
		assertEquals(activity.getString(R.string.account_no_empty), ShadowToast.getTextOfLatestToast());
		// A valid account with an empty password gives the password message instead.
		logIn(activity, seed.email, "");
		assertEquals(activity.getString(R.string.password_no_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(served, TestSupport.server().served());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Taps the field's right icon, which opens the drop-down after 300 ms. */
	static ListView openDropDown(LoginActivity activity) {
		AccountEditText field = activity.accountInput;
		long now = SystemClock.uptimeMillis();
		// x = width minus right padding minus 1 lands just inside the padding edge, where the
		// right compound drawable sits; for a width of 400 and right padding of 20 that is x =
		// 379, and y is the vertical middle. Only an ACTION_UP is sent, so the field reacts to the
		// up event alone.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				field.getWidth() - field.getPaddingRight() - 1, field.getHeight() / 2, 0);
		field.dispatchTouchEvent(up);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(activity.accountPopup.isShowing());
		return (ListView) activity.accountPopup.getContentView();
	}

	static View row(ListView list, int position, int id) {
		// Passing null as convertView makes the adapter build a new row for that position on each
		// call, so a click reaches a freshly bound row rather than one shown in the popup.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void dropDownPicksAndRemovesSavedAccounts() {
		// Three saved accounts; the first one fills the field when the screen opens.
		LoginModel.getInstance().saveAccountHistory(new ArrayList<String>(Arrays.asList("a@x.com", "b@x.com", "c@x.com")));
		LoginActivity activity = open(null);
		EditText password = (EditText) activity.findViewById(R.id.password);
		assertEquals("a@x.com", activity.accountInput.getText().toString());
		// Index 2 of getCompoundDrawables is the right drawable, the icon that opens the
		// drop-down.
		assertNotNull(activity.accountInput.getCompoundDrawables()[2]);

		ListView list = openDropDown(activity);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("b@x.com", ((TextView) row(list, 1, R.id.account_name)).getText().toString());
		password.setText("secret");
		// Picking row 1 puts its account in the field, clears the password typed above and closes
		// the popup.
		row(list, 1, R.id.item_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("b@x.com", activity.accountInput.getText().toString());
		assertEquals("", password.getText().toString());
		assertFalse(activity.accountPopup.isShowing());

		list = openDropDown(activity);
		row(list, 0, R.id.clear_view).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("b@x.com", "c@x.com"), LoginModel.getInstance().getAccountHistory());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(activity.accountPopup.isShowing());
		row(list, 0, R.id.clear_view).performClick();
		row(list, 0, R.id.clear_view).performClick();
		ShadowLooper.idleMainLooper();
		// Once the last account is removed the history is an empty list, not null, the popup
		// closes and the right icon goes away.
		assertEquals(new ArrayList<String>(), LoginModel.getInstance().getAccountHistory());
		assertFalse(activity.accountPopup.isShowing());
		assertNull(activity.accountInput.getCompoundDrawables()[2]);
	}

	@Test
	public void withoutSavedAccountsTheFieldIsEmptyAndHasNoDropDown() {
		LoginActivity activity = open(null);
		assertEquals("", activity.accountInput.getText().toString());
		assertNull(activity.accountInput.getCompoundDrawables()[2]);
	}

	@Test
	public void addAccountModeShowsABackBarAndAnEmptyField() {
		LoginModel.getInstance().addAccountHistory("a@x.com");
		// With the extra "type" set to 1 the field stays empty even though an account is saved.
		LoginActivity activity = open(new Intent().putExtra("type", 1));
		assertEquals(activity.getString(R.string.add_account), ((TextView) activity.findViewById(R.id.top_center_title)).getText().toString());
		assertEquals("", activity.accountInput.getText().toString());
		assertNull(activity.accountInput.getCompoundDrawables()[2]);
		activity.findViewById(R.id.top_left_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	static WebView openPage(Intent intent) {
		// Builds the page activity from the intent the login screen started, so the tests see what
		// that intent makes it load.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return (WebView) page.findViewById(R.id.web_view);
	}

	static String fetch(String url) throws Exception {
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole body
		// as one token; an empty body makes next() throw NoSuchElementException.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	@Test
	public void forgotAccountAndPasswordPagesOpenInTheWebView() throws Exception {
		LoginActivity activity = open(null);
		activity.findViewById(R.id.forget_account).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(activity.getString(R.string.find_account), intent.getStringExtra("top_title"));
		WebView web = openPage(intent);
		assertEquals(AppSettings.baseUrl + "forgetUID.php", shadowOf(web).getLastLoadedUrl());
		// The page is also fetched from the server to show it exists and holds a form.
		assertTrue(fetch(AppSettings.baseUrl + "forgetUID.php").contains("<form"));

		activity.accountInput.setText(" me@x.com ");
		activity.findViewById(R.id.forget_password).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("me@x.com", intent.getStringExtra("user_account"));
		web = openPage(intent);
		String url = AppSettings.baseUrl + "forgetPassword.php";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(url).contains("function setEmail"));
		// once loaded, the page gets the typed account
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:setEmail(\"me@x.com\")", shadowOf(web).getLastLoadedUrl());
	}
}
