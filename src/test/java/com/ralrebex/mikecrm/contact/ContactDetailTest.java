/*
 * Opens the detail screen for contacts written straight into the store and checks what comes back
 * from the server. The checks cover the card header and rows, the paged history list with its
 * load-more footer, the card sliding under touches on the history, and adding a note. History
 * positions count a header at 0, so entries start at 1.
 */
package com.ralrebex.mikecrm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The contact's card and history; its notes. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

	static {
		TestSupport.server();
	}

	@Test
	public void cardRowsHistoryPagesAndAFeedback() throws Exception {
		Store s = TestSupport.store();
		Store.Contact c = Ui.newContact("周杰", "zhoujie;zj", "1:13811112222", "3:010-5555");
		c.gender = "M";
		c.company = "Acme";
		c.job = "Buyer";
		c.city = "330100";
		c.website = "acme.example";
		c.note = "Likes tea";
		// This entry, carrying feedback id 301, is added first. That makes it the oldest, so it
		// lands on the second page after the 24 notes.
		s.addHistory(c.id, "8", "", "301");
		for (int i = 0; i < 24; i++) {
			s.addHistory(c.id, "1", "note " + i, null);
		}
		ContactDetailActivity a = Ui.openDetail(c.id);

		assertEquals("周杰", ((TextView) a.findViewById(R.id.top_center_title)).getText().toString());
		// The city is shown by name in full-width brackets after company and job.
		assertEquals("Acme-Buyer（杭州）", ((TextView) a.findViewById(R.id.contact_company_job_city)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.contact_sex_icon).getVisibility());
		// Phones, website and note each get a row, while gender, company, job and city do not; Add
		// info is the last row.
		assertEquals(Arrays.asList("13811112222", "010-5555", "acme.example", "Likes tea", "Add info"), Ui.rows(a));

		// 21 rows came: 20 shown, the 21st is the next page's start; the next page has the rest
		assertEquals(20, Ui.history(a));
		// The history is a RefreshListView, and its load-more is started directly rather than by
		// scrolling to the footer.
		ListView history = (ListView) a.findViewById(R.id.right_list);
		((com.ralrebex.mikecrm.view.RefreshListView) history).startLoadMore();
		TestSupport.settle();
		// 25 entries in all: the feedback entry and the 24 notes.
		assertEquals(25, Ui.history(a));

		// the footer opens nothing; the form feedback row (the oldest) opens its feedback
		history.getAdapter().getView(26, null, history).performClick();
		// The position 26 clicked above is the footer, after the header and the 25 entries. It
		// must start nothing, because the next line reads the next started activity. Position 25
		// is the oldest entry.
		Ui.tapRow(history, 25);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FeedbackDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("301", started.getStringExtra("feedback_id"));
		// deleted there: its row goes
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("is_delete", true));
		// The is_delete result removes that row from the list, leaving 24.
		assertEquals(24, Ui.history(a));
	}

	static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// y stays at 300, so only horizontal movement changes between events.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
	}

	/** A drag on the history that ends back at its start lets the card slide back into place. */
	@Test
	public void dragLiftedBehindItsStartSlidesBack() throws Exception {
		Store.Contact c = Ui.newContact("Slide Person", "slide person;sp");
		ContactDetailActivity a = Ui.openDetail(c.id);
		View history = a.findViewById(R.id.right_list);
		final View card = ((ViewGroup) a.findViewById(R.id.sliding_layout)).getChildAt(1);
		touch(history, MotionEvent.ACTION_DOWN, 250);
		touch(history, MotionEvent.ACTION_MOVE, 150);
		// The card follows the finger, so a 100 px drag to the left sets its left margin to -100.
		assertEquals(-100, ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).leftMargin);
		// Lifted at 260, right of the 250 start, so the drag ends with no leftward distance. The
		// test polls until the margin is back to 0 instead of checking at once.
		touch(history, MotionEvent.ACTION_UP, 260);
		Ui.until(() -> ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).leftMargin == 0);
	}

	@Test
	public void noteAddedAndShownInHistory() throws Exception {
		Store.Contact c = Ui.newContact("Note Person", "note person;np");
		ContactDetailActivity a = Ui.openDetail(c.id);
		assertEquals(0, Ui.history(a));

		a.findViewById(R.id.add_contact_note).performClick();
		// OK on an empty note shows a tip and leaves the dialog open.
		Ui.ok(a);
		assertEquals(a.getString(R.string.no_content_tips), Ui.toast());
		assertTrue(Ui.dialog(a).getDialog().isShowing());

		Ui.typeValue(a, "Met at the fair");
		Ui.ok(a);
		assertEquals(a.getString(R.string.add_note_success_tips), Ui.toast());
		assertEquals(1, Ui.history(a));
		ListView history = (ListView) a.findViewById(R.id.right_list);
		// Position 1 is the first entry, after the header at 0.
		View row = history.getAdapter().getView(1, null, history);
		assertEquals("Met at the fair", ((TextView) row.findViewById(R.id.feeds_description)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.feeds_brief)).getText().toString().endsWith(a.getString(R.string.add_note)));
	}
}
