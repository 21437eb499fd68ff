/*
 * Runs the forms and feedback screens under Robolectric against the TestSupport server, checking
 * both the views and the Store records that their requests change. setUp signs in before each
 * test. Helpers build the home forms tab or a detail activity from a Store form, then settle
 * pending requests so the lists are filled before they are read. Taps go through the FormUi
 * helpers (dialog, tap, tapRow, field, idle). Results are read from adapters, started intents, the
 * clipboard, the share SDK classes' lastSent and the notification manager shadow.
 */
package com.ralrebex.mikecrm.form;

import static com.ralrebex.mikecrm.form.FormUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.config.UrlConfig;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.home.form.FormAdapter;
import com.ralrebex.mikecrm.home.form.FormContentActivity;
import com.ralrebex.mikecrm.home.form.FormDetailActivity;
import com.ralrebex.mikecrm.model.AccessTokenStore;
import com.ralrebex.mikecrm.model.PushMsgReceiver;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** One test per job: the forms and feedback screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {
	static {
		// Runs at class load, before any setUp signs in.
		TestSupport.server();
	}

	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts signed in, and the screens are built only after this.
		TestSupport.login();
	}

	/**
	 * Counts the feedbacks not flagged removed, which is what a fully loaded list is expected to
	 * show.
	 */
	static int live(Store.Form f) {
		int n = 0;
		for (Store.Feedback b : f.feedbacks) {
			n += b.removed ? 0 : 1;
		}
		return n;
	}

	/**
	 * RefreshListView wraps its adapter in a HeaderViewListAdapter, so unwrapping gives the app's
	 * adapter, whose count leaves out the header and footer.
	 */
	static ListAdapter wrapped(RefreshListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds HomeActivity, settles its start-up requests, switches to the forms tab and settles
	 * again, so the form list's first page is loaded before it returns.
	 */
	HomeActivity formsTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle();
		home.findViewById(R.id.home_tab_forms).performClick();
		TestSupport.settle();
		return home;
	}

	/**
	 * Takes formIntent's intent for the Store form, retargets it at FormDetailActivity, and
	 * settles the detail's requests.
	 */
	FormDetailActivity formDetail(String id) {
		Intent intent = formIntent(store().form(id)).setClass(app, FormDetailActivity.class);
		FormDetailActivity a = Robolectric.buildActivity(FormDetailActivity.class, intent).setup().get();
		TestSupport.settle();
		return a;
	}

	static String clip(Context c) {
		return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	@Test
	public void formsListRefreshLoadMorePinFollowRenameDelete() throws Exception {
		HomeActivity home = formsTab();
		RefreshListView list = (RefreshListView) home.findViewById(R.id.form_list);
		FormAdapter adapter = (FormAdapter) wrapped(list);
		// The first page holds 20 forms with a pinned form on top; a true getPullLoadState goes
		// with more pages remaining.
		assertEquals(20, adapter.getCount());
		assertEquals("1", adapter.items.get(0).getIsTop());
		assertTrue(list.getPullLoadState());
		// After load-more, the count equals every form not removed in the store, and load-more
		// turns off.
		list.startLoadMore();
		TestSupport.settle();
		int all = 0;
		for (Store.Form f : store().forms) {
			all += f.removed ? 0 : 1;
		}
		assertEquals(all, adapter.getCount());
		assertFalse(list.getPullLoadState());

		int pos = adapter.getCount() - 2;
		Store.Form form = store().form(adapter.items.get(pos).getId());
		boolean top = form.top, track = form.track;
		// Each toggle is checked on both sides: the Store flag, and the adapter item's string
		// field, where isTop is "1" or "0" and appTrack is "true" or "false".
		adapter.getView(pos, null, list).findViewById(R.id.top_icon).performClick();
		TestSupport.settle();
		assertEquals(!top, form.top);
		assertEquals(form.top ? "1" : "0", adapter.items.get(pos).getIsTop());
		// A second tap restores the old pin, so the icon toggles rather than sets.
		adapter.getView(pos, null, list).findViewById(R.id.top_icon).performClick();
		TestSupport.settle();
		assertEquals(top, form.top);
		adapter.getView(pos, null, list).findViewById(R.id.track_icon).performClick();
		TestSupport.settle();
		assertEquals(!track, form.track);
		assertEquals(String.valueOf(form.track), adapter.items.get(pos).getAppTrack());

		adapter.getView(pos, null, list).findViewById(R.id.setting_btn).performClick();
		// The settings menu rows go 0 preview, 1 delete, 2 rename.
		tapRow(home, 2);
		((EditText) dialog(home).getDialog().findViewById(R.id.edit_value)).setText("  Renamed poll ");
		tap(home, R.id.ok);
		// Surrounding spaces are trimmed before the name is saved and shown.
		assertEquals("Renamed poll", form.name);
		assertEquals("Renamed poll", adapter.items.get(pos).getName());

		adapter.getView(pos, null, list).findViewById(R.id.setting_btn).performClick();
		tapRow(home, 1);
		tap(home, R.id.ok);
		assertTrue(form.removed);
		// The deleted form leaves the adapter without a reload, bringing the count to all - 1, and
		// the removal toast is shown.
		assertEquals(all - 1, adapter.getCount());
		assertEquals(app.getString(R.string.remove_form_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewPagesWithShareButton() throws Exception {
		HomeActivity home = formsTab();
		RefreshListView list = (RefreshListView) home.findViewById(R.id.form_list);
		FormAdapter adapter = (FormAdapter) wrapped(list);
		adapter.getView(1, null, list).findViewById(R.id.setting_btn).performClick();
		tapRow(home, 0);
		// Robolectric only records the started intent, so the test builds FormContentActivity from
		// it itself.
		Intent preview = shadowOf(home).getNextStartedActivity();
		assertEquals(FormContentActivity.class.getName(), preview.getComponent().getClassName());
		FormContentActivity a = Robolectric.buildActivity(FormContentActivity.class, preview).setup().get();
		idle();
		List<FormNews> forms = adapter.items;
		ViewPager pager = (ViewPager) a.findViewById(R.id.form_viewpager);
		assertEquals(forms.size(), pager.getAdapter().getCount());
		// The pager has one page per loaded form and opens at the tapped row, 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(forms.get(1).getName(), ((TextView) a.findViewById(R.id.top_center_title)).getText().toString());
		// Any pager child may hold the current page, so each WebView's last loaded URL is compared
		// with formUrl plus the form's token.
		boolean shown = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown |= (UrlConfig.formUrl + forms.get(1).getToken()).equals(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
		}
		assertTrue(shown);
		// The WebView cookie store must hold PHPSESSID for baseUrl.
		assertTrue(CookieManager.getInstance().getCookie(AppSettings.baseUrl).contains("PHPSESSID"));

		View share = a.findViewById(R.id.top_right_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// field reads a private member by name: first the activity's shareMenu, then that object's
		// popupMenu.
		PopupMenu popup = field(field(a, "shareMenu"), "popupMenu");
		popup.getMenu().performIdentifierAction(R.id.copy, 0);
		// The copied link is baseUrl + "f.php?t=" + the current form's token. After paging to item
		// 2, the same popup copies item 2's link, so the link follows the current page.
		assertEquals(AppSettings.baseUrl + "f.php?t=" + forms.get(1).getToken(), clip(a));
		pager.setCurrentItem(2);
		idle();
		assertEquals(forms.get(2).getName(), ((TextView) a.findViewById(R.id.top_center_title)).getText().toString());
		share.performClick();
		popup.getMenu().performIdentifierAction(R.id.copy, 0);
		assertEquals(AppSettings.baseUrl + "f.php?t=" + forms.get(2).getToken(), clip(a));
	}

	@Test
	public void formDetailFeedbacksPaged() throws Exception {
		FormDetailActivity a = formDetail("202");
		RefreshListView list = (RefreshListView) a.findViewById(R.id.feedback_list);
		// The first page holds 40 feedbacks, and load-more brings the list up to form 202's live
		// count.
		assertEquals(40, wrapped(list).getCount());
		assertTrue(list.getPullLoadState());
		list.startLoadMore();
		TestSupport.settle();
		assertEquals(live(store().form("202")), wrapped(list).getCount());
		assertFalse(list.getPullLoadState());
		assertEquals("Event Sign-up", ((TextView) a.findViewById(R.id.top_center_title)).getText().toString());

		// Position 3 in the ListView is data row 2 because the header takes position 0, so
		// feedback_position is 2.
		list.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FeedbackDetailActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(2, open.intent.getIntExtra("feedback_position", -1));
		assertEquals("202", open.intent.getStringExtra("form_id"));
		// The whole loaded list travels as feedback_data, and its size must match the list's
		// count.
		assertEquals(wrapped(list).getCount(), open.intent.getParcelableArrayListExtra("feedback_data").size());
	}

	@Test
	public void shareWeChatWeiboQrCopy() throws Exception {
		ActivityController<FormDetailActivity> c = Robolectric.buildActivity(FormDetailActivity.class,
				formIntent(store().form("201")).setClass(app, FormDetailActivity.class)).setup();
		FormDetailActivity a = c.get();
		TestSupport.settle();
		// Expected link for form 201 in every share channel below.
		String url = AppSettings.baseUrl + "f.php?t=cs2025";
		a.findViewById(R.id.top_right_btn).performClick();
		PopupMenu popup = field(a, "sharePopupMenu");

		// The friends item sends scene 0 and the moments item scene 1. The thumbnail must be
		// non-empty and at most 32 * 1024 bytes.
		popup.getMenu().performIdentifierAction(R.id.weixin_friends, 0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSent();
		assertEquals(0, req.scene);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("2025 customer satisfaction survey", req.message.title);
		assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);
		popup.getMenu().performIdentifierAction(R.id.weixin_moments, 0);
		assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.lastSent()).scene);

		popup.getMenu().performIdentifierAction(R.id.sina_weibo, 0);
		// The Weibo share first starts SSO for result. Returning RESULT_OK with the request's own
		// extras completes sign-in, after which a valid token is stored and the multi-message
		// holds the link and title.
		ShadowActivity.IntentForResult sso = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SsoHandler.REQUEST_CODE, sso.requestCode);
		shadowOf(a).receiveResult(sso.intent, Activity.RESULT_OK, new Intent().putExtras(sso.intent.getExtras()));
		idle();
		assertTrue(AccessTokenStore.loadToken(app).isSessionValid());
		SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastSent();
		assertEquals(url, weibo.multiMessage.mediaObject.actionUrl);
		assertEquals("2025 customer satisfaction survey", weibo.multiMessage.textObject.text);
		// A new intent carrying EXTRA_ERRCODE 0 delivers the share result and leads to the success
		// toast.
		c.newIntent(new Intent().putExtra(BaseResponse.EXTRA_ERRCODE, 0));
		idle();
		assertEquals(app.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());

		// center_progress is visible while the QR request runs. After settling, the dialog's
		// ImageView decodes to the form link and the progress is INVISIBLE again.
		popup.getMenu().performIdentifierAction(R.id.qr_code, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.center_progress).getVisibility());
		TestSupport.settle();
		ImageView qr = find(dialog(a).getDialog().findViewById(R.id.custom_view), ImageView.class);
		assertEquals(url, TestSupport.qrText(qr));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.center_progress).getVisibility());

		popup.getMenu().performIdentifierAction(R.id.copy, 0);
		assertEquals(url, clip(a));
		assertEquals(app.getString(R.string.copy_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackDetailPagesStarPendingDeleteOpenById() throws Exception {
		FormDetailActivity form = formDetail("201");
		RefreshListView list = (RefreshListView) form.findViewById(R.id.feedback_list);
		int pos = 0;
		// Scans the loaded rows for feedback 302 to learn its data index.
		while (!"302".equals(((FeedbackNews) wrapped(list).getItem(pos)).getId())) {
			pos++;
		}
		// pos + 1 skips the header, so the pager opens on data index pos.
		list.performItemClick(null, pos + 1, pos + 1);
		Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
		FeedbackDetailActivity a = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
		idle();
		Store.Feedback b = store().feedback("302");
		ViewPager pager = (ViewPager) a.findViewById(R.id.feedback_viewpager);
		assertEquals(wrapped(list).getCount(), pager.getAdapter().getCount());
		assertEquals(pos, pager.getCurrentItem());
		assertEquals("No. " + b.no, ((TextView) a.findViewById(R.id.feedback_id)).getText().toString());
		// Moves to a neighbouring page to check that currentWebView follows the pager and loads
		// vfUrl plus that feedback's id, then returns to 302.
		int other = pos == 0 ? 1 : 0;
		pager.setCurrentItem(other);
		idle();
		String otherId = ((FeedbackNews) wrapped(list).getItem(other)).getId();
		assertEquals(UrlConfig.vfUrl + otherId, shadowOf((WebView) field(a, "currentWebView")).getLastLoadedUrl());
		pager.setCurrentItem(pos);
		idle();

		boolean mark = b.mark, pending = b.pending;
		// Operation menu rows go 0 delete (confirmed with ok), 1 star toggle, 2 pending toggle.
		a.findViewById(R.id.feedback_opreation).performClick();
		tapRow(a, 1);
		assertEquals(!mark, b.mark);
		a.findViewById(R.id.feedback_opreation).performClick();
		tapRow(a, 2);
		assertEquals(!pending, b.pending);
		// The toast is picked by the value before the toggle: pending_feedback when pending was
		// true, cancel_pending_feedback otherwise.
		assertEquals(app.getString(pending ? R.string.pending_feedback : R.string.cancel_pending_feedback),
				ShadowToast.getTextOfLatestToast());
		int count = pager.getAdapter().getCount();
		a.findViewById(R.id.feedback_opreation).performClick();
		tapRow(a, 0);
		tap(a, R.id.ok);
		assertTrue(b.removed);
		// Deleting shrinks the pager by one. Leaving through top_left_btn sets a result with
		// is_delete and is_mark_process both true.
		assertEquals(count - 1, pager.getAdapter().getCount());
		a.findViewById(R.id.top_left_btn).performClick();
		Intent result = shadowOf(a).getResultIntent();
		assertTrue(result.getBooleanExtra("is_delete", false));
		assertTrue(result.getBooleanExtra("is_mark_process", false));

		// Opened by id alone with get_feedback, the screen shows a single page titled with its
		// form's name and that feedback's number.
		Intent byId = new Intent(app, FeedbackDetailActivity.class).putExtra("get_feedback", true).putExtra("feedback_id", "301");
		FeedbackDetailActivity one = Robolectric.buildActivity(FeedbackDetailActivity.class, byId).setup().get();
		TestSupport.settle();
		assertEquals("Customer Survey", ((TextView) one.findViewById(R.id.top_center_title)).getText().toString());
		assertEquals("No. " + store().feedback("301").no, ((TextView) one.findViewById(R.id.feedback_id)).getText().toString());
		assertEquals(1, ((ViewPager) one.findViewById(R.id.feedback_viewpager)).getAdapter().getCount());
	}

	/**
	 * Builds the detail screen in single-feedback mode from an id and settles its fetch.
	 */
	FeedbackDetailActivity byId(String id) {
		Intent intent = new Intent(app, FeedbackDetailActivity.class).putExtra("get_feedback", true).putExtra("feedback_id", id);
		FeedbackDetailActivity a = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
		TestSupport.settle();
		return a;
	}

	@Test
	public void notesListAddEmptyRefused() throws Exception {
		Store.Feedback b = store().feedback("303");
		int notes = b.notes.size();
		FeedbackDetailActivity a = byId("303");
		a.findViewById(R.id.add_note).performClick();
		TestSupport.settle();
		Dialog d = dialog(a).getDialog();
		RefreshListView list = (RefreshListView) d.findViewById(R.id.note_list);
		assertEquals(notes, wrapped(list).getCount());
		EmptyDataView empty = (EmptyDataView) d.findViewById(R.id.empty_data_layout);
		// The empty view is visible exactly when the feedback has no notes.
		assertEquals(notes == 0, empty.getVisibility() == View.VISIBLE);

		EditText input = (EditText) d.findViewById(R.id.note_content);
		// Whitespace-only input counts as empty: it shows no_content_tips and leaves the Store's
		// notes unchanged.
		input.setText("   ");
		d.findViewById(R.id.send_note_btn).performClick();
		TestSupport.settle();
		assertEquals(app.getString(R.string.no_content_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(notes, b.notes.size());
		input.setText(" Call back on Monday ");
		d.findViewById(R.id.send_note_btn).performClick();
		TestSupport.settle();
		// Settled a second time so that a request issued during the first round also completes
		// before the checks.
		TestSupport.settle();
		assertEquals(notes + 1, b.notes.size());
		// The saved note is trimmed, the input cleared, the list grows by one and the empty view
		// turns INVISIBLE.
		assertEquals("Call back on Monday", b.notes.get(notes).text);
		assertEquals("", input.getText().toString());
		assertEquals(notes + 1, wrapped(list).getCount());
		assertEquals(View.INVISIBLE, empty.getVisibility());
	}

	void push(String feedbackId) {
		// Broadcasts to this package with the action extra and the Store's payload bytes for the
		// feedback, then idles so the receiver posts its notification.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.mikecrm").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", store().pushPayload(feedbackId).getBytes(StandardCharsets.UTF_8)));
		idle();
	}

	Intent tapOf(int id) {
		// Returns the intent saved in that notification's content PendingIntent, which is what a
		// tap would start.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void feedbackPushNotificationAndItsTap() throws Exception {
		// Resets the receiver's static state so the notification id is 1 and no form ids are left
		// pending from another test.
		PushMsgReceiver.pendingFormIds.clear();
		PushMsgReceiver.notifyIndex = 1;
		push("301");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first push for 301 posts notification 1, whose tap opens that feedback directly;
		// opening it leaves pendingFormIds empty.
		assertEquals("New feedback to Customer Survey", shadowOf(nm).getNotification(1).tickerText.toString());
		Intent tap = tapOf(1);
		assertEquals(FeedbackDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("301", tap.getStringExtra("feedback_id"));
		FeedbackDetailActivity fb = Robolectric.buildActivity(FeedbackDetailActivity.class, tap).setup().get();
		TestSupport.settle();
		assertEquals("Customer Survey", ((TextView) fb.findViewById(R.id.top_center_title)).getText().toString());
		assertTrue(PushMsgReceiver.pendingFormIds.isEmpty());

		// Two more pushes for the same feedback switch notification 1's tap to FormDetailActivity,
		// and a push for 304 switches it to HomeActivity.
		push("301");
		push("301");
		tap = tapOf(1);
		assertEquals(FormDetailActivity.class.getName(), tap.getComponent().getClassName());
		push("304");
		assertEquals(HomeActivity.class.getName(), tapOf(1).getComponent().getClassName());
		// The tap intent captured before the 304 push still opens form 201's detail, which lists
		// every live feedback of that form.
		FormDetailActivity form = Robolectric.buildActivity(FormDetailActivity.class, tap).setup().get();
		TestSupport.settle();
		assertEquals(live(store().form("201")), wrapped((RefreshListView) form.findViewById(R.id.feedback_list)).getCount());
	}
}
