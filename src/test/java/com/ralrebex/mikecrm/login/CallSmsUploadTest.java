/*
 * Checks that calls and SMS written to the phone's providers after `MonitorService` starts are
 * matched by number to a server contact. They are uploaded according to `call_log_key` and
 * `sms_key`: `auto_sync` uploads, `never_sync` skips, and an unset key asks through a
 * `SystemAlertDialog`. When the app runs in the background, an asked-for record waits in
 * `pending_upload_items` until a network arrives and the policy allows the upload. `setUp` resets
 * the upload manager, registers the providers, logs in and starts the monitor. `record` inserts a
 * row and lets the app react, and `uploaded` looks the record up in the server's history by its
 * log id.
 */
package com.ralrebex.mikecrm.login;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.host.PhoneProviders;
import com.ralrebex.mikecrm.model.upload.MonitorService;
import com.ralrebex.mikecrm.model.upload.PendingUploadManager;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.view.SystemAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** New calls and SMS found by MonitorService, checked against the contacts, uploaded by the settings. */
@RunWith(RobolectricTestRunner.class)
public class CallSmsUploadTest {
	static {
		// Runs once per class load, so the server exists before the `store` field below reads it.
		TestSupport.server();
	}

	/** Record ids stay unique in the JVM: the server ignores a second upload of the same record. */
	static int nextId = 1000;

	/**
	 * Fields are rebuilt for each test; only `nextId` is shared across tests.
	 */
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's data store: contacts to match numbers against, and the history rows that
	 * uploads create.
	 */
	Store store = TestSupport.server().store();
	Store.Contact contact;
	String phone;
	/**
	 * The date given to the next record, advanced by `record` so that each insert is newer than
	 * the last.
	 */
	long date;

	@Before
	public void setUp() throws Exception {
		// The `PendingUploadManager` singleton is cleared by reflection, so each test gets a new
		// manager rather than one left over from an earlier test.
		Field instance = PendingUploadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PhoneProviders.register();
		TestSupport.login();
		// Keeps the first contact that has at least one phone; the null check stops later matches
		// from replacing it.
		for (Store.Contact c : store.contacts) {
			if (contact == null && !c.phones.isEmpty()) {
				contact = c;
			}
		}
		phone = contact.phones.get(0).v;
		// Creating the monitor must store a positive `latest_call_date`, which becomes the base
		// for the dates of inserted records.
		Robolectric.buildService(MonitorService.class).create();
		date = PrefsUtils.getLong("latest_call_date", 0);
		assertTrue(date > 0);
	}

	/**
	 * Stores the string resource as the policy text, and returns it for assertions.
	 */
	String set(String key, int value) {
		PrefsUtils.putString(key, app.getString(value));
		return app.getString(value);
	}

	/** Inserts a record into the phone's provider as the phone would, and lets the app react. */
	int record(Uri uri, String... pairs) {
		ContentValues values = new ContentValues();
		// `pairs` alternates column name and value, so it is read two at a time.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		int id = nextId++;
		values.put("_id", id);
		// Without an explicit date, each record is 1000 ms newer than the previous one. For
		// example, a base of 5000 gives 6000, then 7000, so every record counts as new.
		if (!values.containsKey("date")) {
			date += 1000;
			values.put("date", date);
		}
		app.getContentResolver().insert(uri, values);
		// Idling the main looper delivers the provider change to the monitor; `settle` then lets
		// the upload finish.
		ShadowLooper.idleMainLooper();
		TestSupport.settle();
		return id;
	}

	int call(String number, int type, int seconds) {
		return record(CallLog.Calls.CONTENT_URI, "number", number, "type", "" + type, "duration", "" + seconds);
	}

	int sms(String number, int type, String body) {
		return record(Uri.parse("content://sms"), "address", number, "type", "" + type, "body", body);
	}

	/** The contact's history row for a record, or null. */
	Store.Hist uploaded(int id) {
		for (Store.Hist h : store.history) {
			if (String.valueOf(id).equals(h.logId)) {
				return h;
			}
		}
		return null;
	}

	/** The newest row of the contact's history, as the contact's card shows it. */
	String shown() {
		PrefsUtils.putBoolean("guide_contact_detail", true);
		ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent().putExtra("mike_contact_id", contact.id)).setup().get();
		TestSupport.settle();
		ListView history = (ListView) a.findViewById(R.id.right_list);
		// Position 1 of the history list is read as the newest entry, and only its `feeds_brief`
		// text is returned.
		return ((TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.feeds_brief)).getText().toString();
	}

	String pending() {
		return PrefsUtils.getString("pending_upload_items", null);
	}

	@Test
	public void autoUploadsNewCallsToAContact() {
		set("call_log_key", R.string.auto_sync);
		Store.Hist in = uploaded(call(phone, CallLog.Calls.INCOMING_TYPE, 65));
		assertEquals(contact.id, in.contactId);
		// 65 seconds is shown as minutes and seconds, "1:05"; 5 seconds becomes "0:05".
		assertEquals("1:05", in.des);
		assertTrue(shown().endsWith(app.getString(R.string.call_in)));
		// After an upload, `latest_call_date` equals the date of that call.
		assertEquals(date, PrefsUtils.getLong("latest_call_date", 0));
		Store.Hist out = uploaded(call(phone, CallLog.Calls.OUTGOING_TYPE, 5));
		assertEquals("0:05", out.des);
		assertTrue(shown().endsWith(app.getString(R.string.call_out)));
		// "[]" means nothing is left waiting in the pending queue.
		assertEquals("[]", pending());
	}

	@Test
	public void smsFollowTheSmsSetting() {
		set("sms_key", R.string.auto_sync);
		set("call_log_key", R.string.never_sync);
		Store.Hist in = uploaded(sms(phone, 1, "See you at ten"));
		assertEquals("See you at ten", in.des);
		assertTrue(shown().endsWith(app.getString(R.string.sms_in)));
		set("sms_key", R.string.never_sync);
		assertNull(uploaded(sms(phone, 2, "ok")));
		assertNull(uploaded(call(phone, CallLog.Calls.INCOMING_TYPE, 3)));
		assertEquals("[]", pending());
		// The skipped SMS got date D, then the skipped call got D + 1000, which is `date`. So
		// `latest_sms_date` advances to D even for an SMS that was not uploaded.
		assertEquals(date, PrefsUtils.getLong("latest_sms_date", 0) + 1000);
	}

	@Test
	public void unknownNumbersMissedCallsAndOldRecordsAreNotUploaded() {
		set("call_log_key", R.string.auto_sync);
		// None of these is uploaded: a number no contact has, a missed call, and a call dated 60 s
		// before the latest one seen. The latest date stays where it was.
		assertNull(uploaded(call("+99 000 000 0001", CallLog.Calls.INCOMING_TYPE, 30)));
		assertNull(uploaded(call(phone, CallLog.Calls.MISSED_TYPE, 0)));
		long latest = PrefsUtils.getLong("latest_call_date", 0);
		assertNull(uploaded(record(CallLog.Calls.CONTENT_URI, "number", phone, "type", "1", "duration", "9",
				"date", "" + (latest - 60000))));
		assertEquals(latest, PrefsUtils.getLong("latest_call_date", 0));
		assertEquals("[]", pending());
	}

	/**
	 * The newest dialog must be a showing `SystemAlertDialog`, which is how the app asks about a
	 * record.
	 */
	SystemAlertDialog askDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SystemAlertDialog);
		assertTrue(dialog.isShowing());
		return (SystemAlertDialog) dialog;
	}

	@Test
	public void askShowsTheDialogAndRecordingWithRememberSetsAuto() {
		// `sms_key` is not set in this test, so the app asks rather than uploading, and the dialog
		// names the matched contact.
		int id = sms(phone, 2, "Thanks");
		SystemAlertDialog dialog = askDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains(contact.name));
		assertNull(uploaded(id));
		// Ticking the remember box shows its tips. OK then uploads the SMS and stores `auto_sync`
		// as the SMS policy.
		dialog.findViewById(R.id.check_box).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.check_box_tips).getVisibility());
		dialog.findViewById(R.id.ok).performClick();
		TestSupport.settle();
		assertFalse(dialog.isShowing());
		assertNotNull(uploaded(id));
		assertTrue(shown().endsWith(app.getString(R.string.sms_out)));
		assertEquals(app.getString(R.string.auto_sync), PrefsUtils.getString("sms_key", null));
		assertEquals("[]", pending());
	}

	@Test
	public void askDeclinedWithRememberSetsNever() {
		int id = call(phone, CallLog.Calls.OUTGOING_TYPE, 120);
		SystemAlertDialog dialog = askDialog();
		dialog.findViewById(R.id.check_box).performClick();
		// Cancel with remember ticked skips the upload and stores `never_sync` for calls.
		dialog.findViewById(R.id.cancel).performClick();
		TestSupport.settle();
		assertNull(uploaded(id));
		assertEquals(app.getString(R.string.never_sync), PrefsUtils.getString("call_log_key", null));
		assertEquals("[]", pending());
	}

	void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi info is set as connected or disconnected; the broadcast below makes the app
		// re-read the network state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// without mobile: a wifi-only device, which has no mobile network info
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, !mobile ? null : ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		TestSupport.settle();
	}

	@Test
	public void inTheBackgroundAskKeepsTheRecordAndTheNetworkResumesIt() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// A cached process importance makes the app count as in the background, so no dialog is
		// shown and the record is queued with its `LOGID`.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		int id = call(phone, CallLog.Calls.INCOMING_TYPE, 42);
		assertNull(uploaded(id));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(pending().contains("\"LOGID\":" + id));

		set("call_log_key", R.string.auto_sync);
		// With `auto_sync` set but no network, the queued call stays unsent. Connecting Wi-Fi
		// uploads it: 42 seconds becomes "0:42", and the queue empties.
		network(false, false);
		assertNull(uploaded(id));
		network(true, false);
		assertEquals("0:42", uploaded(id).des);
		assertEquals("[]", pending());
	}
}
