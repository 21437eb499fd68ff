/*
 * Robolectric tests that check the rules the form screens rely on, each run against the stub
 * server and a fresh login. They cover how the form and feedback adapters bind rows, how the home
 * form list caches and opens a form, and what results pass between the form detail and feedback
 * detail screens. They also cover push broadcasts turning into notifications and the Weibo and
 * WeChat share paths. The statically imported FormUi helpers drive the main looper, the screens'
 * "dialog" fragments and private fields.
 */
package com.ralrebex.mikecrm.form;

import static com.ralrebex.mikecrm.form.FormUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.home.form.FeedbackAdapter;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.home.form.FormAdapter;
import com.ralrebex.mikecrm.home.form.FormContentActivity;
import com.ralrebex.mikecrm.home.form.FormDetailActivity;
import com.ralrebex.mikecrm.home.form.FormFragment;
import com.ralrebex.mikecrm.model.AccessTokenStore;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.PushMsgReceiver;
import com.ralrebex.mikecrm.model.WeChatShareManager;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The rules the form jobs rest on: row binding, list results, returns between screens, pushes, sharing. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
	static {
		// Runs when the class loads, so the stub server is started before setUp or any test body
		// calls store().
		TestSupport.server();
	}

	/**
	 * Application context used to build adapter parents and to send the push broadcasts.
	 */
	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts signed in, because the screens under test call the server with the
		// session.
		TestSupport.login();
	}

	/**
	 * Flags are strings as the entity holds them: top is "1" or "0", track is "true" or "false".
	 * fbNum copies total, and the visit count is fixed at 7, which the first test reads back as
	 * "Visits: 7".
	 */
	static FormNews form(String top, String track, String total, String read) {
		FormNews f = new FormNews();
		f.setId("1");
		f.setName("F");
		f.setToken("t");
		f.setIsTop(top);
		f.setAppTrack(track);
		f.setFbTotal(total);
		f.setNumRead(read);
		f.setFbNum(total);
		f.setVisitCount("7");
		return f;
	}

	/**
	 * The id doubles as the displayed number, so feedback("5", ...) shows "No. 5". Contact info is
	 * an Object so a test can pass either a map of fields or a plain false.
	 */
	static FeedbackNews feedback(String id, boolean read, boolean mark, boolean pending, Object info) {
		FeedbackNews b = new FeedbackNews();
		b.setId(id);
		b.setNo(id);
		b.setRead(read);
		b.setMark(mark);
		b.setPending(pending);
		b.setContactInfo(info);
		return b;
	}

	/**
	 * Reads, through the Robolectric shadow, the resource id the ImageView's drawable was inflated
	 * from, so a test can tell which selector a row set.
	 */
	static int resOf(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowCountsBadgeIconsAndContactSummary() {
		FrameLayout parent = new FrameLayout(app);
		FormAdapter forms = new FormAdapter(app, R.layout.form_list_item, new ArrayList<FormNews>(Arrays.asList(
				form("1", "true", "12", "9"), form("0", "false", "4", "4"))));
		// A null convertView makes the adapter inflate a new row.
		View row = forms.getView(0, null, parent);
		// The badge shows unread answers: total 12 minus read 9 gives "3".
		assertEquals("3", ((TextView) row.findViewById(R.id.latest_number)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.latest_number).getVisibility());
		assertEquals("Visits: 7", ((TextView) row.findViewById(R.id.visitor_number)).getText().toString());
		assertEquals(R.drawable.top_form_btn_selector, resOf(row, R.id.top_icon));
		assertEquals(R.drawable.track_form_btn_selector, resOf(row, R.id.track_icon));
		// The same view is passed back as convertView, so this checks that rebinding resets what
		// the first row set. With total 4 and read 4 there is nothing new, and the badge must turn
		// invisible.
		row = forms.getView(1, row, parent);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.latest_number).getVisibility());
		assertEquals(R.drawable.top_form_cancel_btn_selector, resOf(row, R.id.top_icon));
		assertEquals(R.drawable.track_form_cancel_btn_selector, resOf(row, R.id.track_icon));

		// Contact fields are keyed "0", "1" and joined with a comma in order, giving "Ann,138".
		Map<String, String> info = new HashMap<String, String>();
		info.put("0", "Ann");
		info.put("1", "138");
		FeedbackAdapter feedbacks = new FeedbackAdapter(app, R.layout.feedback_list_item, new ArrayList<FeedbackNews>(Arrays.asList(
				feedback("5", false, true, false, info), feedback("6", true, false, true, false))));
		row = feedbacks.getView(0, null, parent);
		assertEquals("Ann,138", ((TextView) row.findViewById(R.id.feedback_brief)).getText().toString());
		assertEquals("No. 5", ((TextView) row.findViewById(R.id.feedback_id)).getText().toString());
		// Row 0 is unread, marked and not pending, and it shows all three icons. Row 1 is read,
		// unmarked and pending, and it hides them all. The done icon therefore follows "not
		// pending".
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_unread_icon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_star_icon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_done_icon).getVisibility());
		row = feedbacks.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.feedback_brief).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.feedback_unread_icon).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.feedback_star_icon).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.feedback_done_icon).getVisibility());
	}

	@Test
	public void formListCachesFirstPageOpensDetailAndShowsEmptyOrOffline() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets the stub server answer the home screen's first requests before the tab switch.
		TestSupport.settle();
		home.findViewById(R.id.home_tab_forms).performClick();
		TestSupport.settle();
		// The first page is cached in prefs under "form_items", and its order must match the
		// adapter item for item.
		List<FormNews> cached = PrefsUtils.getList("form_items", null, new TypeToken<ArrayList<FormNews>>() {});
		RefreshListView list = (RefreshListView) home.findViewById(R.id.form_list);
		FormAdapter adapter = (FormAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(20, adapter.getCount());
		for (int i = 0; i < 20; i++) {
			assertEquals(adapter.items.get(i).getId(), cached.get(i).getId());
		}
		// Position 1 because the RefreshListView's header takes position 0, so this opens adapter
		// item 0.
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(0, open.requestCode);
		assertEquals(cached.get(0).getId(), ((FormNews) open.intent.getParcelableExtra("form_news")).getId());

		// The fragment is private in HomeActivity and is read by reflection.
		FormFragment fragment = field(home, "formFragment");
		EmptyDataView empty = (EmptyDataView) fragment.getView().findViewById(R.id.empty_data_layout);
		// A page-1 answer with flag false clears the list and shows the no-result layout.
		fragment.handleFormResponse(new JSONObject("{\"flag\":false}"), 1);
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_result_layout).getVisibility());
		// A null answer stands for a failed request and switches the empty view to the bad-network
		// layout.
		fragment.handleFormResponse(null, 1);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.bad_network_layout).getVisibility());
	}

	@Test
	public void feedbackDetailResultsUpdateFormDetailWhichReportsRefresh() throws Exception {
		FormDetailActivity a = Robolectric.buildActivity(FormDetailActivity.class,
				formIntent(store().form("201")).setClass(app, FormDetailActivity.class)).setup().get();
		TestSupport.settle();
		RefreshListView list = (RefreshListView) a.findViewById(R.id.feedback_list);
		// Opens the first feedback, one past the header.
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ArrayList<FeedbackNews> left = new ArrayList<FeedbackNews>(Arrays.asList(feedback("9", true, false, true, false)));
		// An unread-delete result replaces the list with the one feedback left.
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK,
				new Intent().putExtra("is_unRead_delete", true).putParcelableArrayListExtra("feedback_data", left));
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// A mark-process result with an empty list leaves nothing to show, so the empty view
		// appears.
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("is_mark_process", true)
				.putParcelableArrayListExtra("feedback_data", new ArrayList<FeedbackNews>()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_data_layout).getVisibility());
		// Back reports is_refresh so the caller reloads, then finishes.
		a.findViewById(R.id.top_left_btn).performClick();
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("is_refresh", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deletingStepsBackThenTheLastOneReturns() throws Exception {
		ArrayList<FeedbackNews> two = new ArrayList<FeedbackNews>(Arrays.asList(
				feedback("25242", true, false, true, false), feedback("25243", true, false, true, false)));
		// Starts on position 1, the second of the two feedbacks.
		FeedbackDetailActivity a = Robolectric.buildActivity(FeedbackDetailActivity.class, new Intent(app, FeedbackDetailActivity.class)
				.putExtra("form_id", "202").putExtra("feedback_position", 1).putParcelableArrayListExtra("feedback_data", two)).setup().get();
		idle();
		// Each pass opens the operations dialog, taps its row 0 and confirms with OK. After the
		// first pass one page is left and it shows 25242. The second pass removes the last one, so
		// the screen finishes instead.
		for (int left = 1; left >= 0; left--) {
			a.findViewById(R.id.feedback_opreation).performClick();
			tapRow(a, 0);
			tap(a, R.id.ok);
			if (left > 0) {
				assertEquals(left, ((ViewPager) a.findViewById(R.id.feedback_viewpager)).getAdapter().getCount());
				assertEquals("No. 25242", ((TextView) a.findViewById(R.id.feedback_id)).getText().toString());
			}
		}
		// The server may drop the feedback or only flag it as removed, and either counts.
		assertTrue(store().feedback("25242") == null || store().feedback("25242").removed);
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertTrue(result.getBooleanExtra("is_delete", false));
		// The caller learns of the delete and gets back the now empty list.
		assertTrue(result.getParcelableArrayListExtra("feedback_data").isEmpty());
	}

	void push(String feedbackId) {
		// Imitates the push SDK: action 10001 with the store's payload bytes for one feedback.
		// Idling afterwards runs the receiver on the main looper.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.mikecrm").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", store().pushPayload(feedbackId).getBytes(StandardCharsets.UTF_8)));
		idle();
	}

	@Test
	public void pushesQuietWithin10sNeedCredentialsAndBackFromTapGoesHome() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver keeps static state between tests, so it is reset for the notification to
		// land on id 1.
		PushMsgReceiver.pendingFormIds.clear();
		PushMsgReceiver.notifyIndex = 1;
		push("301");
		// A second push for the same form right after the first. The resulting notification must
		// have defaults 0, with no default sound, vibration or lights.
		push("301");
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(0, n.defaults);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The intent wrapped in the notification's PendingIntent, which is what a tap would start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();

		// Fakes a task holding only one activity, so the opened screen sees nothing behind it.
		// Back must then start HomeActivity rather than just finish.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		Activity opened = Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap)
				.setup().get();
		TestSupport.settle();
		opened.findViewById(R.id.top_left_btn).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());

		// Clears earlier notifications so the following null checks only see new ones.
		nm.cancelAll();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.mikecrm").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", "not json".getBytes(StandardCharsets.UTF_8)));
		idle();
		assertNull(shadowOf(nm).getNotification(1));
		// Without saved credentials a valid push is ignored as well.
		LoginModel.getInstance().accountStore.clearCredentials();
		push("301");
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void shareMenuWeiboSignInOnceCancelFailureAndWeChatSkipsEmpty() throws Exception {
		ArrayList<FormNews> forms = new ArrayList<FormNews>(Arrays.asList(form("0", "false", "0", "0")));
		ActivityController<FormContentActivity> c = Robolectric.buildActivity(FormContentActivity.class,
				new Intent(app, FormContentActivity.class).putParcelableArrayListExtra("form_data", forms)).setup();
		FormContentActivity a = c.get();
		// The top-right button opens the share menu, whose PopupMenu is private and is read by
		// reflection through two fields.
		a.findViewById(R.id.top_right_btn).performClick();
		PopupMenu popup = field(field(a, "shareMenu"), "popupMenu");
		// Counts the Weibo shares sent before the steps, so each step can be compared against this
		// base.
		int sent = WeiboShareSDK.sent.size();

		// No valid saved token yet, so choosing Weibo starts the sign-in activity for a result.
		popup.getMenu().performIdentifierAction(R.id.sina_weibo, 0);
		ShadowActivity.IntentForResult sso = shadowOf(a).getNextStartedActivityForResult();
		// A cancelled sign-in shows the cancel toast, sends nothing and saves no token.
		shadowOf(a).receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.errcode_weibo_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, WeiboShareSDK.sent.size());
		assertFalse(AccessTokenStore.loadToken(app).isSessionValid());

		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("saved");
		// Expires 60000 ms from now, so the token is still valid when the menu is used again.
		token.setExpiresTime(System.currentTimeMillis() + 60000);
		AccessTokenStore.saveToken(app, token);
		// With a valid saved token, Weibo shares at once and starts no sign-in.
		popup.getMenu().performIdentifierAction(R.id.sina_weibo, 0);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(sent + 1, WeiboShareSDK.sent.size());
		// The share answer comes back as a new intent. Error code 2 with message "busy" shows the
		// failed toast with the message appended.
		c.newIntent(new Intent().putExtra(BaseResponse.EXTRA_ERRCODE, 2).putExtra(BaseResponse.EXTRA_ERRMSG, "busy"));
		assertEquals(app.getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: busy", ShadowToast.getTextOfLatestToast());

		int wx = WXAPIFactory.sent.size();
		// An empty text and a webpage share with a null second argument must send nothing. Only
		// the non-empty text below is sent.
		WeChatShareManager.getInstance().shareText("", false);
		WeChatShareManager.getInstance().shareWebpage("t", null, "u", false);
		assertEquals(wx, WXAPIFactory.sent.size());
		WeChatShareManager.getInstance().shareText("card", true);
		assertEquals(wx + 1, WXAPIFactory.sent.size());
	}
}
