package com.ralrebex.mikecrm.contact;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Small helpers of the contact tests: waiting for background work, and the app's dialogs. */
final class Ui {
	private Ui() {
	}

	/** Runs the main looper (and the requests, TestSupport.settle) until the condition holds (5 s at most). */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			TestSupport.settle();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The dialog fragment the screens show under the tag "dialog" (the newest). */
	static DialogFragment dialog(FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	static View dialogView(FragmentActivity activity, int id) {
		return dialog(activity).getDialog().findViewById(id);
	}

	/** Taps a dialog's view by id (ok, cancel, title_right_text, a bottom grid cell...). */
	static void tap(FragmentActivity activity, int id) {
		dialogView(activity, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i of the first list in the newest dialog. */
	static void tapRow(FragmentActivity activity, int i) {
		ListView list = find(dialog(activity).getDialog().getWindow().getDecorView(), ListView.class);
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T find(View root, Class<T> type) {
		return TestSupport.find(root, type);
	}

	/** Types text into a dialog's edit_value. */
	static void typeValue(FragmentActivity activity, String text) {
		((TextView) dialogView(activity, R.id.edit_value)).setText(text);
	}

	private static int seq = 0;

	/** A contact of the test's own on the stand-in server (phones "t:value", t 1-3). */
	static Store.Contact newContact(String name, String legend, String... phones) {
		Store.Contact c = new Store.Contact();
		c.id = String.valueOf(990000 + ++seq);
		c.name = name;
		c.legend = legend;
		c.created = Store.now();
		for (String phone : phones) {
			Store.Entry e = new Store.Entry();
			e.id = c.id + "-" + c.phones.size();
			e.t = phone.substring(0, 1);
			e.v = phone.substring(2);
			c.phones.add(e);
		}
		TestSupport.store().contacts.add(c);
		return c;
	}

	/** Signs in and opens a contact's detail (the one-time guide already seen). */
	static ContactDetailActivity openDetail(String id) {
		TestSupport.login();
		PrefsUtils.putBoolean("guide_contact_detail", true);
		Intent intent = new Intent().putExtra("mike_contact_id", id);
		ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
		TestSupport.settle();
		return a;
	}

	/** The texts of the detail's left rows (the last is "Add info"). */
	static List<String> rows(FragmentActivity a) {
		ListView list = (ListView) a.findViewById(R.id.left_content);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.right_content)).getText().toString());
		}
		return texts;
	}

	/** Taps the detail's left row showing this text (settles after). */
	static void tapRow(FragmentActivity a, String text) {
		tapRow((ListView) a.findViewById(R.id.left_content), rows(a).indexOf(text));
		TestSupport.settle();
	}

	/** Taps the cell of the bottom grid labelled so. */
	static void tapGrid(FragmentActivity a, String label) {
		View table = dialog(a).getDialog().findViewById(R.id.custom_view);
		for (int i = 0; table.findViewById(i) != null; i++) {
			ViewGroup cell = (ViewGroup) table.findViewById(i);
			if (((TextView) cell.getChildAt(1)).getText().toString().equals(label)) {
				cell.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no cell " + label);
	}

	/** The history rows shown (without the list's header and footer). */
	static int history(FragmentActivity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.right_list)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the ok button of the newest dialog, then waits for the requests. */
	static void ok(FragmentActivity a) {
		tap(a, R.id.ok);
		TestSupport.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
