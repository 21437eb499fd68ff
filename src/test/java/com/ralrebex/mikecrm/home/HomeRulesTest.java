/*
 * Checks home-screen behaviour against the test server using Robolectric. The forms list reloads
 * only when the form detail returns `is_refresh` true. Opening home from a notification clears the
 * notifications and the pending form ids. The four contact buttons start their screens. The label
 * adapter edits the list it was given. `WebViewActivity` resolves relative urls against
 * `AppSettings.baseUrl` and gives the session cookie only to that host. The spinner adapter leaves
 * out its last string. Tests that need the server log in first, drive views directly, and call
 * `TestSupport.settle` so that queued work finishes before each assertion.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.home.contact.AddContactActivity;
import com.ralrebex.mikecrm.home.contact.ExportContactActivity;
import com.ralrebex.mikecrm.home.contact.ImportContactActivity;
import com.ralrebex.mikecrm.home.contact.SearchContactAcitivity;
import com.ralrebex.mikecrm.home.form.FormDetailActivity;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.PushMsgReceiver;
import com.ralrebex.mikecrm.view.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules the home jobs rest on: the forms page's result, notifications, contact screens, labels, web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
	static {
		// Runs once when the class loads, before any field initializer or test, so every test in
		// the class shares the server it sets up.
		TestSupport.server();
	}

	/**
	 * The application context from the Robolectric runtime, used to build intents and get system
	 * services.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void formsReloadOnlyWhenTheFormDetailSaysSo() {
		TestSupport.login();
		HomeActivity a = HomeUi.home();
		a.findViewById(R.id.home_tab_forms).performClick();
		// Settling lets the forms page finish loading before the list is read.
		TestSupport.settle();
		RefreshListView forms = (RefreshListView) a.findViewById(R.id.form_list);
		// Position 1 is the first form row, because a `RefreshListView` keeps its header at
		// position 0.
		HomeUi.tap(forms, 1);
		Intent detail = HomeUi.next(a);
		assertEquals(FormDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A result whose `is_refresh` is false must leave the list idle. The next result, with
		// true, must start a refresh, which `settle` then completes, so `isRefreshing` goes from
		// true back to false.
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("is_refresh", false));
		assertFalse(forms.isRefreshing());
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("is_refresh", true));
		assertTrue(forms.isRefreshing());
		TestSupport.settle();
		assertFalse(forms.isRefreshing());
	}

	@Test
	public void openedFromANotificationClearsTheNotifications() {
		TestSupport.login();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both notification 1 and a pending form id exist before the activity starts, so the
		// assertions show that the `from_notification` launch removed them.
		nm.notify(1, new Notification());
		PushMsgReceiver.pendingFormIds.add("201");
		Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
				.putExtra("from_notification", true)).setup();
		assertNull(shadowOf(nm).getNotification(1));
		assertTrue(PushMsgReceiver.pendingFormIds.isEmpty());
	}

	@Test
	public void contactButtonsOpenTheContactScreens() {
		TestSupport.login();
		HomeActivity a = HomeUi.home();
		// `buttons` and `screens` are parallel arrays: clicking `buttons[i]` must start
		// `screens[i]`, and `next` consumes each started intent in turn.
		int[] buttons = {R.id.add_contact_btn, R.id.search_contact_btn, R.id.import_contact_btn, R.id.export_contact_btn};
		Class<?>[] screens = {AddContactActivity.class, SearchContactAcitivity.class, ImportContactActivity.class, ExportContactActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), HomeUi.next(a).getComponent().getClassName());
		}
	}

	/** Types into the add row (the last) and taps its icon, or taps row i's remove icon. */
	static void tapLabel(EditLabelAdapter adapter, int position, String text) {
		// `getView` is given a parent list built on the adapter's own context, so it can inflate
		// the row as a list would.
		ListView parent = new ListView(adapter.context);
		android.view.View row = adapter.getView(position, null, parent);
		// A null text taps the row's icon without typing, which on a label row removes that label.
		if (text != null) {
			((EditText) row.findViewById(R.id.edit_label_name)).setText(text);
		}
		row.findViewById(R.id.edit_label_icon).performClick();
		TestSupport.settle();
	}

	static Map<String, String> label(String value) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("value", value);
		return m;
	}

	@Test
	public void newContactLabelsAreEditedInTheGivenList() {
		// The list must be mutable, because the adapter edits it in place and `assertSame` checks
		// that `getLabels` returns this same object.
		List<Map<String, String>> labels = new ArrayList<Map<String, String>>(Arrays.asList(label("VIP")));
		EditLabelAdapter adapter = new EditLabelAdapter(app, R.layout.edit_label_dialog_item, 3);
		adapter.setLabels(labels);
		// One label gives two rows: the label itself plus the add row at the end.
		assertEquals(2, adapter.getCount());
		// Whitespace-only text is not added, so the list stays at one label. " Partner " is then
		// added and joins as `VIP,Partner`, with its spaces trimmed.
		tapLabel(adapter, 1, "  ");
		assertEquals(1, labels.size());
		tapLabel(adapter, 1, " Partner ");
		assertSame(labels, adapter.getLabels());
		assertEquals("VIP,Partner", adapter.joinLabels());
		// Removing row 0 twice deletes Partner after VIP. With no labels left, the adapter returns
		// null and reports no change.
		tapLabel(adapter, 0, null);
		tapLabel(adapter, 0, null);
		assertNull(adapter.getLabels());
		assertFalse(adapter.isChanged());
	}

	/**
	 * Starts `WebViewActivity` with the given `web_url` and returns its `WebView`, whose shadow
	 * records the url it loaded.
	 */
	WebView page(String url) {
		Activity w = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("web_url", url)).setup().get();
		return (WebView) w.findViewById(R.id.web_view);
	}

	@Test
	public void pagesResolveAgainstTheServerAndOnlyItGetsTheSession() {
		TestSupport.login();
		String session = LoginModel.getInstance().getSessionCookie();
		// A relative path is prefixed with `AppSettings.baseUrl`, and the session cookie is set
		// for that base only. An absolute url on another host loads unchanged and gets no cookie.
		assertEquals(AppSettings.baseUrl + "forgetPassword.php", shadowOf(page("forgetPassword.php")).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(AppSettings.baseUrl).contains(session));
		assertEquals("http://other.example/x", shadowOf(page("http://other.example/x")).getLastLoadedUrl());
		assertNull(CookieManager.getInstance().getCookie("http://other.example/x"));
	}

	@Test
	public void spinnerKeepsItsLastStringAsTheHint() {
		// Three strings give a count of 2: the last one is kept as the hint and is not counted as
		// a choice.
		SpinnerArraryAdapter adapter = new SpinnerArraryAdapter(app, android.R.layout.simple_spinner_item,
				Arrays.asList("Mobile", "Telephone", "Choose a type"));
		assertEquals(2, adapter.getCount());
	}
}
