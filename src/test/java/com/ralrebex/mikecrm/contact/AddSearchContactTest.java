/*
 * Drives the add-contact and contact-search screens under Robolectric and checks both what the
 * screens show and what the server's store holds afterwards. The add test first submits with no
 * name, then fills the fields. It picks a city on SearchCityActivity, adds extra rows and a label,
 * and submits. The search test seeds a contact and checks which part of the first result row is
 * highlighted for a Chinese keyword, full pinyin, initials and digits.
 */
package com.ralrebex.mikecrm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.AddContactActivity;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.contact.SearchCityActivity;
import com.ralrebex.mikecrm.home.contact.SearchContactAcitivity;
import com.ralrebex.mikecrm.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Adding a contact; searching contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddSearchContactTest {

	static {
		// Runs at class load so the app's server address points at the test server before any
		// activity is built.
		TestSupport.server();
	}

	private static void text(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Adds an extra row from the add-info grid and types into it. */
	private static void extra(AddContactActivity a, String label, String value) {
		// Opens the add-info grid. Tapping a label appends a row to add_dynamic_layout, and that
		// row's second child is its input.
		a.findViewById(R.id.add_extra_layout).performClick();
		Ui.tapGrid(a, label);
		ViewGroup dynamic = (ViewGroup) a.findViewById(R.id.add_dynamic_layout);
		for (int i = 0; i < dynamic.getChildCount(); i++) {
			View field = ((ViewGroup) dynamic.getChildAt(i)).getChildAt(1);
			// Rows are matched by hint, which is the add string followed by the label, so every
			// row for this label gets the value.
			if (field instanceof EditText && (a.getString(R.string.add) + label).equals(String.valueOf(((EditText) field).getHint()))) {
				((EditText) field).setText(value);
			}
		}
	}

	@Test
	public void addContactNeedsAName() throws Exception {
		TestSupport.login();
		// Counted before the first submit, so the test can show that a submit without a name adds
		// nothing to the store.
		int before = TestSupport.store().contacts.size();
		AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		a.findViewById(R.id.top_right_layout).performClick();
		TestSupport.settle();
		assertEquals(a.getString(R.string.name_not_empty), Ui.toast());
		assertEquals(before, TestSupport.store().contacts.size());

		text(a, R.id.add_contact_name, "韩梅梅");
		text(a, R.id.add_contact_company, "Acme");
		text(a, R.id.add_contact_number, "13700000021");
		text(a, R.id.add_contact_email, "hmm@example.com");
		// The city field reacts to an ACTION_UP touch rather than a click, so a bare up event is
		// dispatched. That starts SearchCityActivity for a result with request code 1.
		a.findViewById(R.id.add_contact_city).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		SearchCityActivity city = Robolectric.buildActivity(SearchCityActivity.class, pick.intent).setup().get();
		text(city, R.id.search_city, "bei");
		TestSupport.settle();
		Ui.tapRow((ListView) city.findViewById(R.id.filter_city_list), 0);
		// Robolectric does not pass results between separately built activities, so the city
		// screen's result code and intent are delivered to the add screen by hand.
		shadowOf(a).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("北京", ((TextView) a.findViewById(R.id.add_contact_city)).getText().toString());

		extra(a, a.getString(R.string.qq), "8888");
		extra(a, a.getString(R.string.website), "hmm.example");
		// a label, kept locally until the contact is sent
		a.findViewById(R.id.add_extra_layout).performClick();
		Ui.tapGrid(a, a.getString(R.string.label));
		ListView labels = Ui.find(Ui.dialog(a).getDialog().getWindow().getDecorView(), ListView.class);
		// The last item of the label list is the row for a new label, and tapping its icon adds
		// the typed name.
		View add = labels.getAdapter().getView(labels.getAdapter().getCount() - 1, null, labels);
		((EditText) add.findViewById(R.id.edit_label_name)).setText("Friend");
		add.findViewById(R.id.edit_label_icon).performClick();
		// Closing the label dialog writes the chosen label into the last dynamic row, which the
		// next assertion reads.
		Ui.dialog(a).getDialog().cancel();
		TestSupport.settle();
		ViewGroup dynamic = (ViewGroup) a.findViewById(R.id.add_dynamic_layout);
		assertEquals("Friend", ((TextView) ((ViewGroup) dynamic.getChildAt(dynamic.getChildCount() - 1)).getChildAt(1)).getText().toString());

		a.findViewById(R.id.top_right_layout).performClick();
		TestSupport.settle();
		assertEquals(a.getString(R.string.add_contact_success_tips), Ui.toast());
		assertTrue(a.isFinishing());
		Store.Contact c = TestSupport.store().contacts.get(TestSupport.store().contacts.size() - 1);
		// The stored name comes with a legend holding full pinyin and initials separated by a
		// semicolon. The city is stored as a code, while the screen showed its name.
		assertEquals("韩梅梅 hanmeimei;hmm 110100 Acme hmm.example", c.name + " " + c.legend + " " + c.city + " " + c.company + " " + c.website);
		// The QQ row is stored as an IM entry of type 1.
		assertEquals("13700000021 hmm@example.com 1:8888 Friend", c.phones.get(0).v + " " + c.emails.get(0).v + " "
				+ c.ims.get(0).t + ":" + c.ims.get(0).v + " " + c.tags.get(0).v);
	}

	/**
	 * Returns the highlighted part and the whole text of the first result row, checking the left
	 * description before the right. It returns "none" when there are no results and "no highlight"
	 * when neither text carries a span.
	 */
	private static String search(SearchContactAcitivity a, String keyword) {
		text(a, R.id.search_contact, keyword);
		TestSupport.settle();
		ListView list = (ListView) a.findViewById(R.id.filter_contact_list);
		if (list.getAdapter().getCount() == 0) {
			return "none";
		}
		View row = list.getAdapter().getView(0, null, list);
		for (int id : new int[] { R.id.contact_left_des, R.id.contact_right_des }) {
			CharSequence t = ((TextView) row.findViewById(id)).getText();
			// Any span counts as the highlight, and only the range of the first span is read.
			Object[] spans = t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), Object.class) : new Object[0];
			if (spans.length > 0) {
				return t.subSequence(((Spanned) t).getSpanStart(spans[0]), ((Spanned) t).getSpanEnd(spans[0])) + " of " + t;
			}
		}
		return "no highlight";
	}

	@Test
	public void searchByNamePinyinAndNumber() throws Exception {
		Store.Contact c = Ui.newContact("欧阳娜娜", "ouyangnana;oynn", "1:13577665544");
		TestSupport.login();
		SearchContactAcitivity a = Robolectric.buildActivity(SearchContactAcitivity.class).setup().get();
		assertEquals("欧阳 of 欧阳娜娜", search(a, "欧阳"));
		assertEquals("欧阳 of 欧阳娜娜", search(a, "ouyang"));
		assertEquals(String.format(a.getString(R.string.search_contact_tips), 1),
				((TextView) a.findViewById(R.id.search_contact_eg)).getText().toString());
		assertEquals("欧阳娜娜 of 欧阳娜娜", search(a, "oynn"));
		// A digit keyword matches inside the phone number, and only those digits are highlighted.
		assertEquals("776655 of 13577665544", search(a, "776655"));

		Ui.tapRow((ListView) a.findViewById(R.id.filter_contact_list), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the store's contact id in the mike_contact_id extra.
		assertEquals(c.id, detail.getStringExtra("mike_contact_id"));

		assertEquals("none", search(a, "qqqqqq"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(a.getString(R.string.no_contact), ((TextView) a.findViewById(R.id.empty_description)).getText().toString());
	}
}
