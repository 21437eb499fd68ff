/*
 * Drives the import and export screens end to end. Contacts are seeded in the phone provider or
 * the TestSupport store, a signed-in activity is built, rows are ticked with Ui.tapRow, and the
 * top-right button starts the sync. Results are read back from the store, from the sync-time map
 * in prefs and from the phone's Phone table. Ui.until and TestSupport.settle wait for background
 * requests between steps.
 */
package com.ralrebex.mikecrm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ExportContactActivity;
import com.ralrebex.mikecrm.home.contact.ImportContactActivity;
import com.ralrebex.mikecrm.host.PhoneContactsProvider;
import com.ralrebex.mikecrm.host.PhoneProviders;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Phone contacts imported to the server; server contacts saved to the phone. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	static {
		TestSupport.server();
	}

	/**
	 * Builds a fresh row view for position i and returns its sync_time text, which is empty for a
	 * contact that was never imported.
	 */
	private static String syncTime(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sync_time)).getText().toString();
	}

	@Test
	public void importChosenPhoneContactsKeepingSyncTimes() throws Exception {
		PhoneProviders.register();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The ids returned for Import One and Import Two are the keys later expected in the
		// sync-time map; Import Two carries two numbers.
		long one = PhoneContactsProvider.addContact(cr, "Import One", "13122223333");
		PhoneContactsProvider.addContact(cr, "Import Three", "13122225555");
		long two = PhoneContactsProvider.addContact(cr, "Import Two", "13122224444", "13122226666");
		TestSupport.login();
		ImportContactActivity a = Robolectric.buildActivity(ImportContactActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.contact_list);
		Ui.until(() -> list.getAdapter() != null);
		// With nothing ticked, the button only yields the no_contact_selected toast.
		a.findViewById(R.id.top_right_layout).performClick();
		assertEquals(a.getString(R.string.no_contact_selected), Ui.toast());

		// The list shows Import One, Import Three, Import Two at positions 0, 1 and 2, so Import
		// Three stays unticked.
		Ui.tapRow(list, 0); // Import One
		Ui.tapRow(list, 2); // Import Two
		a.findViewById(R.id.top_right_layout).performClick();
		Ui.until(() -> a.isFinishing());
		assertEquals(a.getString(R.string.sync_contact_success_tips), Ui.toast());
		// Finding Import Two by its second number shows that both of its numbers reached the
		// server.
		assertEquals("Import Two", TestSupport.store().findByPhone("13122226666").name);
		assertNotNull(TestSupport.store().findByPhone("13122223333"));
		// Sync times are kept under contact_sync_time and read back through a Gson TypeToken as a
		// map from phone contact id to a long. Exactly the two imported ids must be present.
		Map<String, Long> times = PrefsUtils.getMap("contact_sync_time", null, new TypeToken<Map<String, Long>>() {});
		assertTrue(times.containsKey(String.valueOf(one)) && times.containsKey(String.valueOf(two)) && times.size() == 2);

		// A fresh activity reads those times back: rows 0 and 2 show a "Last imported" label and
		// row 1 shows none.
		ImportContactActivity again = Robolectric.buildActivity(ImportContactActivity.class).setup().get();
		final ListView againList = (ListView) again.findViewById(R.id.contact_list);
		Ui.until(() -> againList.getAdapter() != null);
		assertTrue(syncTime(againList, 0).startsWith("Last imported"));
		assertEquals("", syncTime(againList, 1));
		assertTrue(syncTime(againList, 2).startsWith("Last imported"));
	}

	@Test
	public void exportChosenContactsToThePhone() throws Exception {
		PhoneProviders.register();
		// Phones are given as "type:value". Beta has a type-1 and a type-3 number, so three
		// numbers in all are expected on the phone.
		Ui.newContact("Export Alpha", "export alpha;ea", "1:13233334444");
		Ui.newContact("Export Beta", "export beta;eb", "1:13233335555", "3:010-7777");
		TestSupport.login();
		ExportContactActivity a = Robolectric.buildActivity(ExportContactActivity.class).setup().get();
		((EditText) a.findViewById(R.id.search_contact)).setText("export");
		// Lets the search request finish before the results list is read.
		TestSupport.settle();
		ListView results = (ListView) a.findViewById(R.id.contact_search_list);
		assertEquals(2, results.getAdapter().getCount());
		// Row 1 is tapped three times, so it ends ticked and both contacts are exported.
		Ui.tapRow(results, 0);
		Ui.tapRow(results, 1);
		Ui.tapRow(results, 1); // unticked
		Ui.tapRow(results, 1); // and again
		assertEquals(View.VISIBLE, a.findViewById(R.id.contact_to_local_layout).getVisibility());

		a.findViewById(R.id.top_right_layout).performClick();
		Ui.until(() -> a.isFinishing());
		// The success toast carries the exported contact count, 2.
		assertEquals(String.format(a.getString(R.string.sync_contact_success_num), 2), Ui.toast());
		// Rows are ordered by NUMBER as text. That is why 010-7777 comes first and Beta's two
		// numbers fall on either side of Alpha's.
		Cursor cursor = a.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
				null, null, Phone.NUMBER);
		StringBuilder saved = new StringBuilder();
		while (cursor.moveToNext()) {
			saved.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(';');
		}
		cursor.close();
		assertEquals("Export Beta 010-7777;Export Alpha 13233334444;Export Beta 13233335555;", saved.toString());
	}

	@Test
	public void exportOfAContactGoneFromTheServerEndsItsProgress() throws Exception {
		Store.Contact gone = Ui.newContact("Export Gone", "export gone;eg", "1:13233336666");
		TestSupport.login();
		ExportContactActivity a = Robolectric.buildActivity(ExportContactActivity.class).setup().get();
		((EditText) a.findViewById(R.id.search_contact)).setText("Export Gone");
		TestSupport.settle();
		Ui.tapRow((ListView) a.findViewById(R.id.contact_search_list), 0);
		// Removing the ticked contact from the store means the server no longer has it when the
		// export runs.
		TestSupport.store().contacts.remove(gone);

		a.findViewById(R.id.top_right_layout).performClick();
		TestSupport.settle();
		// The failure toast counts 1, no dialog remains under the tag "dialog", and the screen
		// stays open.
		assertEquals(String.format(a.getString(R.string.sync_contact_failed_num), 1), Ui.toast());
		assertNull(Ui.dialog(a));
		assertFalse(a.isFinishing());
	}
}
