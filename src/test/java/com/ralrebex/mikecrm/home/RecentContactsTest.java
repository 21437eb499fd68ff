/*
 * Checks the recent-contacts page. Showing its tab loads rows from the server, shows the
 * `refresh_success` toast and stores the same rows in preferences under `recently_contact_items`.
 * Tapping a row opens `ContactDetailActivity` with that row's `contact_id`. Tapping the detail
 * area of a feedback row opens `FeedbackDetailActivity` with its `feedback_id`.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The recently contacted page: listed when shown, a row opens the contact, its detail the feedback. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsTest {
	static {
		// Runs once per class load, before the test.
		TestSupport.server();
	}

	@Test
	public void listedWhenShownAndRowsOpenTheContactOrTheFeedback() {
		TestSupport.login();
		HomeActivity a = HomeUi.home();
		a.findViewById(R.id.home_tab_recent).performClick();
		TestSupport.settle();
		List<Map<String, String>> rows = HomeUi.rows(a, R.id.recently_contact_list);
		assertFalse(rows.isEmpty());
		assertEquals(HomeUi.str(R.string.refresh_success), HomeUi.toast());
		// The stored copy is read back with a `TypeToken`, so it is compared as the same generic
		// list-of-maps type the page holds.
		assertEquals(rows, PrefsUtils.getList("recently_contact_items", null, new TypeToken<List<Map<String, String>>>() {}));

		ListView list = HomeUi.list(a, R.id.recently_contact_list);
		// List position 1 is `rows.get(0)`, because the header sits at position 0.
		HomeUi.tap(list, 1);
		Intent contact = HomeUi.next(a);
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(rows.get(0).get("contact_id"), contact.getStringExtra("mike_contact_id"));

		int i = HomeUi.find(rows, "feedback");
		// `getView` is called on the wrapped adapter itself, so index `i` is a row index with no
		// header offset.
		RecentlyContactAdapter adapter = (RecentlyContactAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.getView(i, null, list).findViewById(R.id.info_type_detail_layout).performClick();
		Intent feedback = HomeUi.next(a);
		assertEquals(FeedbackDetailActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals(rows.get(i).get("feedback_id"), feedback.getStringExtra("feedback_id"));
	}
}
