/*
 * Robolectric tests of the home screen's team feed, run against the stub server. setUp logs in,
 * opens home and keeps the feed list together with the rows it binds, so each assertion reads the
 * rows the screen itself shows. loadAll pages through the feed. button builds a row view to reach
 * its bottom buttons. deleteUnanswered lets two deletes start before either answer is handled.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.home.form.FormDetailActivity;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.view.NormalDialogFragment;
import com.ralrebex.mikecrm.view.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The team feed: refresh, load more, open a row; star, delete, add a note. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	static {
		TestSupport.server();
	}

	Store store = TestSupport.store();
	HomeActivity a;
	RefreshListView list;
	List<Map<String, String>> rows;

	@Before
	public void setUp() {
		TestSupport.login();
		a = HomeUi.home();
		list = (RefreshListView) a.findViewById(R.id.feeds_list);
		// The live row maps behind the list, which change as pages load or rows go.
		rows = HomeUi.rows(a, R.id.feeds_list);
	}

	/** Loads pages until load more turns itself off; returns each page's size. */
	List<Integer> loadAll() {
		List<Integer> pages = new ArrayList<Integer>();
		// Load more turns itself off after a short page, which ends the loop. Each entry is how
		// many rows that page added.
		while (list.getPullLoadState()) {
			int before = rows.size();
			list.startLoadMore();
			TestSupport.settle();
			pages.add(rows.size() - before);
		}
		return pages;
	}

	@Test
	public void refreshShowsAndCachesTheNewestPageAndLoadMorePagesBack() {
		assertEquals(20, rows.size());
		assertEquals(HomeUi.str(R.string.refresh_success), HomeUi.toast());
		// The first page is cached under "feed_news_items" exactly as shown.
		assertEquals(rows, PrefsUtils.getList("feed_news_items", null, new TypeToken<List<Map<String, String>>>() {}));
		List<Integer> pages = loadAll();
		// full pages keep load more on; the first short page turns it off
		for (int i = 0; i < pages.size() - 1; i++) {
			assertEquals(20, (int) pages.get(i));
		}
		assertTrue(pages.get(pages.size() - 1) < 20);
		// Rows stay newest first across pages, compared as time strings.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).get("time").compareTo(rows.get(i).get("time")) >= 0);
		}
		// Loading more pages leaves the cache at the first 20 rows.
		assertEquals(20, PrefsUtils.getList("feed_news_items", null, new TypeToken<List<Map<String, String>>>() {}).size());
	}

	@Test
	public void rowsOpenTheContactTheFeedbackOrTheForm() {
		loadAll();
		int contact = HomeUi.find(rows, "new");
		// Plus one for the list header.
		HomeUi.tap(list, contact + 1);
		Intent detail = HomeUi.next(a);
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows.get(contact).get("contact_id"), detail.getStringExtra("mike_contact_id"));

		int feedback = HomeUi.find(rows, "feedback");
		HomeUi.tap(list, feedback + 1);
		Intent fb = HomeUi.next(a);
		assertEquals(FeedbackDetailActivity.class.getName(), fb.getComponent().getClassName());
		assertEquals(rows.get(feedback).get("feedback_id"), fb.getStringExtra("feedback_id"));
		// the detail's answer writes the star back into the row
		boolean marked = Boolean.valueOf(rows.get(feedback).get("is_mark"));
		// Returning the flipped star must update the row's "is_mark" text.
		shadowOf(a).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("is_mark", !marked));
		assertEquals(String.valueOf(!marked), rows.get(feedback).get("is_mark"));

		int batch = HomeUi.find(rows, "feedback_batch");
		HomeUi.tap(list, batch + 1);
		Intent form = HomeUi.next(a);
		assertEquals(FormDetailActivity.class.getName(), form.getComponent().getClassName());
		FormNews news = form.getParcelableExtra("form_news");
		Store.Form stored = store.form(rows.get(batch).get("form_id"));
		assertEquals(stored.token, news.getToken());
		assertEquals(stored.name, news.getName());
	}

	View button(int index, int id) {
		// Builds a fresh row view for the index, so its buttons act on that row's data.
		FeedsAdapter adapter = (FeedsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(index, null, list).findViewById(id);
	}

	@Test
	public void starTogglesTheFeedbackOnTheServer() {
		int i = HomeUi.find(rows, "feedback");
		Store.Feedback fb = store.feedback(rows.get(i).get("feedback_id"));
		boolean marked = fb.mark;
		// The first tap flips the star on the server and in the row, and the second tap flips it
		// back.
		button(i, R.id.feeds_bottom_btn_1).performClick();
		TestSupport.settle();
		assertEquals(!marked, fb.mark);
		assertEquals(String.valueOf(!marked), rows.get(i).get("is_mark"));
		assertEquals(HomeUi.str(marked ? R.string.cancel_mark_feedback : R.string.mark_feedback), HomeUi.toast());
		button(i, R.id.feeds_bottom_btn_1).performClick();
		TestSupport.settle();
		assertEquals(marked, fb.mark);
	}

	@Test
	public void deleteRemovesTheRowAfterConfirming() {
		int i = HomeUi.find(rows, "sms");
		String feedId = rows.get(i).get("feed_id");
		int count = rows.size();
		button(i, R.id.feeds_bottom_btn_1).performClick();
		// Nothing is deleted until the confirmation is accepted.
		assertNotNull(store.hist(feedId));
		HomeUi.ok(a);
		assertNull(store.hist(feedId));
		assertEquals(count - 1, rows.size());
	}

	/** Taps a row's delete and confirms, the answer left waiting in the main looper. */
	void deleteUnanswered(int i) throws InterruptedException {
		// Waits in real time until the server has served the delete and has nothing in flight. The
		// main looper is not idled, so the answer stays queued. The closing sleep gives the answer
		// time to be posted there.
		int served = TestSupport.server().served();
		button(i, R.id.feeds_bottom_btn_1).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		((NormalDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.ok).performClick();
		while (TestSupport.server().served() == served || TestSupport.server().inFlight() > 0) {
			Thread.sleep(10);
		}
		Thread.sleep(200); // its answer posted
	}

	@Test
	public void twoDeletesBeforeTheirAnswersRemoveTheirOwnRows() throws Exception {
		List<Integer> deletable = new ArrayList<Integer>();
		// Stops one short of the end so that a row after the second deletable one exists.
		for (int i = 0; i < rows.size() - 1 && deletable.size() < 2; i++) {
			if ("true".equals(rows.get(i).get("is_deletable"))) {
				deletable.add(i);
			}
		}
		String first = rows.get(deletable.get(0)).get("feed_id");
		String second = rows.get(deletable.get(1)).get("feed_id");
		// After the first removal the rows shift up by one. Removing the second by its old
		// position would take this row instead, so it must survive.
		String next = rows.get(deletable.get(1) + 1).get("feed_id");
		deleteUnanswered(deletable.get(0));
		deleteUnanswered(deletable.get(1));
		TestSupport.settle();
		List<String> left = new ArrayList<String>();
		for (Map<String, String> row : rows) {
			left.add(row.get("feed_id"));
		}
		assertFalse(left.contains(first));
		assertFalse(left.contains(second));
		assertTrue(left.contains(next));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dialogKeepsItsMarginOnEachSide() {
		button(HomeUi.find(rows, "sms"), R.id.feeds_bottom_btn_1).performClick();
		int margin = a.getResources().getDimensionPixelSize(R.dimen.custom_dialog_max_margin);
		// At xhdpi the dialog width is the screen width minus the margin on each side.
		assertEquals(AndroidUtils.getScreenWidth() - 2 * margin,
				HomeUi.dialog(a).getDialog().getWindow().getAttributes().width);
	}

	@Test
	public void addNoteStoresItAndAnEmptyNoteIsRefused() {
		int i = HomeUi.find(rows, "new");
		String contactId = rows.get(i).get("contact_id");
		int notes = store.historyOf(contactId).size();
		button(i, R.id.feeds_bottom_btn_2).performClick();
		EditText input = (EditText) HomeUi.dialog(a).getDialog().findViewById(R.id.edit_value);
		// A whitespace-only note is refused with a toast, and the dialog stays open.
		input.setText("   ");
		HomeUi.ok(a);
		assertEquals(HomeUi.str(R.string.no_content_tips), HomeUi.toast());
		assertEquals(notes, store.historyOf(contactId).size());
		assertTrue(HomeUi.dialog(a).getDialog().isShowing());
		input.setText("Called back about the offer");
		HomeUi.ok(a);
		assertEquals(HomeUi.str(R.string.add_note_success_tips), HomeUi.toast());
		// The newest history entry comes first, and it is stored as type "1" with the typed text.
		Store.Hist note = store.historyOf(contactId).get(0);
		assertEquals("1", note.type);
		assertEquals("Called back about the offer", note.des);
	}
}
