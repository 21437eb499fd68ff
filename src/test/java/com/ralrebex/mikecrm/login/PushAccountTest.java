/*
 * Robolectric tests of LoginModel outside the login screen: storing the push client id and
 * activating a device, removeDevice on log out, deduplicating saved accounts, and the session
 * cookie. The test class is itself the MessageListener behind a WeakHandler, so each message
 * LoginModel sends through handler ends up in messages. loggedIn recreates what a finished login
 * leaves behind, and pushClientId starts the push library and reads the client id it saved.
 */
package com.ralrebex.mikecrm.login;

import android.app.Application;
import android.os.Message;

import com.igexin.slavesdk.MessageManager;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.MessageListener;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.EncryptUtil;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The push client id; the account rules under log out, saving an account and the session cookie (LoginModel). */
@RunWith(RobolectricTestRunner.class)
public class PushAccountTest implements MessageListener {
	static {
		TestSupport.server();
	}

	Application app = RuntimeEnvironment.getApplication();
	Store store = TestSupport.server().store();
	LoginModel model = LoginModel.getInstance();
	List<Message> messages = new ArrayList<Message>();
	/**
	 * The handler delivers to this object's onMessage.
	 */
	WeakHandler handler = new WeakHandler(this);

	@Override
	public void onMessage(Message msg) {
		// A copy is stored because the looper recycles a message once it has been dispatched,
		// which would clear the original's fields.
		messages.add(Message.obtain(msg));
	}

	@Before
	public void setUp() throws Exception {
		LoginTest.forgetCachedAccounts();
	}

	/** Logs in on the server and stores the credentials, as a finished login does. */
	void loggedIn() {
		TestSupport.login();
		// The password is stored encrypted, the same form a real login saves.
		model.accountStore.saveCredentials(store.account.email, EncryptUtil.encrypt(store.account.password));
	}

	String pushClientId() {
		MessageManager.getInstance().initialize(app);
		ShadowLooper.idleMainLooper();
		TestSupport.settle();
		// The client id is read from the push library's own "igexin" preferences, to compare with
		// what the app copied.
		return app.getSharedPreferences("igexin", 0).getString("clientid", null);
	}

	@Test
	public void clientIdIsStoredAndTheDeviceActivatedWhenLoggedIn() {
		loggedIn();
		String cid = pushClientId();
		// The id is copied into the app's preferences under "cid", whether or not anyone is logged
		// in.
		assertEquals(cid, PrefsUtils.getString("cid", null));
		assertTrue(store.devices.contains(cid));
	}

	@Test
	public void clientIdIsStoredButNoDeviceActivatedWhenLoggedOut() {
		String cid = pushClientId();
		assertEquals(cid, PrefsUtils.getString("cid", null));
		// Logged out, the device is not activated on the server.
		assertFalse(store.devices.contains(cid));
	}

	@Test
	public void logOutEndsWithAndWithoutAClientId() {
		model.removeDevice(handler);
		// With no login and no client id, idling the main looper alone is enough to deliver
		// message 0.
		ShadowLooper.idleMainLooper();
		assertEquals(1, messages.size());
		assertEquals(0, messages.get(0).what);

		loggedIn();
		String cid = pushClientId();
		assertTrue(store.devices.contains(cid));
		model.removeDevice(handler);
		// With a client id, settle is needed before the reply arrives and the device is gone from
		// the store.
		TestSupport.settle();
		assertEquals(0, messages.get(1).what);
		assertFalse(store.devices.contains(cid));
	}

	@Test
	public void savingAnAccountAgainUpdatesItsPassword() {
		model.saveRecentAccount("a@x.com", "1");
		model.saveRecentAccount("b@x.com", "2");
		model.saveRecentAccount("a@x.com", "3");
		assertEquals(2, model.getRecentAccounts().size());
		assertEquals("3", model.getRecentAccounts().get(0).get("password"));
		model.addAccountHistory("a@x.com");
		model.addAccountHistory("b@x.com");
		model.addAccountHistory("a@x.com");
		// The history holds each account once, in first-seen order.
		assertEquals(java.util.Arrays.asList("a@x.com", "b@x.com"), model.getAccountHistory());
	}

	@Test
	public void sessionCookieIsKeptFromTheReplyAndSentBeforeOtherCookies() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Set-Cookie", "other=1; path=/");
		model.storeSessionCookie(headers);
		model.clearSession();
		assertNull(model.getSessionCookie());
		headers.put("Set-Cookie", "PHPSESSID=abc123; path=/");
		model.storeSessionCookie(headers);
		// Only the name=value part of the reply header is kept; attributes such as the path are
		// dropped.
		assertEquals("PHPSESSID=abc123", model.getSessionCookie());
		Map<String, String> request = new HashMap<String, String>();
		request.put("Cookie", "lang=en");
		model.attachSessionCookie(request);
		// The session cookie goes ahead of any existing Cookie header, joined by "; ".
		assertEquals("PHPSESSID=abc123; lang=en", request.get("Cookie"));
		model.clearSession();
		request.clear();
		model.attachSessionCookie(request);
		// With no session, no Cookie header is added at all.
		assertTrue(request.isEmpty());
	}
}
