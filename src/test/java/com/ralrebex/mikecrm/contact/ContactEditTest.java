/*
 * Edits a seeded contact on the detail screen through its dialogs and checks both the rows shown
 * and the store's contact fields. edit and delete go through a row's action list, whose entry 0
 * opens the edit dialog. delete then taps the dialog's title-right button and confirms. The second
 * test covers labels, which reach the rows when the label dialog is cancelled, and the group list,
 * where a second tap on a group undoes its pick.
 */
package com.ralrebex.mikecrm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.contact.SearchCityActivity;
import com.ralrebex.mikecrm.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Editing a contact; its labels and groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {

	static {
		TestSupport.server();
	}

	private static void edit(ContactDetailActivity a, String row, String value) {
		// Entry 0 opens the edit dialog with the value field that typeValue fills.
		Ui.tapRow(a, row);
		Ui.tapRow(a, 0); // the action list's "Edit"
		Ui.typeValue(a, value);
		Ui.ok(a);
	}

	private static void delete(ContactDetailActivity a, String row) {
		Ui.tapRow(a, row);
		Ui.tapRow(a, 0);
		// The delete button sits at the right of the edit dialog's title, and OK on the
		// confirmation that follows removes the value.
		Ui.tap(a, R.id.title_right_text);
		Ui.ok(a); // confirm
	}

	@Test
	public void briefWithCityThenPhonesEmailsImsAndTexts() throws Exception {
		Store.Contact c = Ui.newContact("Edit Person", "edit person;ep", "1:13800000001");
		ContactDetailActivity a = Ui.openDetail(c.id);

		// the brief, with the city picked on the city screen
		a.findViewById(R.id.top_brief).performClick();
		((EditText) Ui.dialogView(a, R.id.contact_company)).setText("Acme");
		// The city field takes an ACTION_UP touch rather than a click, which starts the city
		// search for a result.
		Ui.dialogView(a, R.id.contact_city).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		SearchCityActivity city = Robolectric.buildActivity(SearchCityActivity.class, pick.intent).setup().get();
		((EditText) city.findViewById(R.id.search_city)).setText("hang");
		TestSupport.settle();
		Ui.tapRow((ListView) city.findViewById(R.id.filter_city_list), 0);
		// Picking a row finishes the city screen. Its result is then handed to the detail screen
		// by hand before OK saves the brief.
		assertTrue(city.isFinishing());
		shadowOf(a).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		Ui.ok(a);
		assertEquals("Acme（杭州）", ((TextView) a.findViewById(R.id.contact_company_job_city)).getText().toString());
		// The store keeps the city code, while the header shows the name.
		assertEquals("330100", c.city);

		// a phone added, changed, deleted
		Ui.tapRow(a, a.getString(R.string.add_info));
		Ui.tapGrid(a, a.getString(R.string.mobile_phone));
		Ui.typeValue(a, "13900000002");
		Ui.ok(a);
		// Adding a value is reported with the modify tip.
		assertEquals(a.getString(R.string.modify_info_tips), Ui.toast());
		assertTrue(Ui.rows(a).contains("13900000002"));
		edit(a, "13900000002", "13900000003");
		// its type alone changed, Mobile to Telephone: the card comes back with the telephone icon
		Ui.tapRow(a, "13900000003");
		Ui.tapRow(a, 0);
		((Spinner) Ui.dialogView(a, R.id.edit_type)).setSelection(1);
		// Only the spinner changed, so the number stays 13900000003 and the row is found by it
		// below.
		Ui.ok(a);
		ListView card = (ListView) a.findViewById(R.id.left_content);
		// The row's index in Ui.rows is used as the adapter position, so card rows and list
		// positions line up with no header offset.
		ImageView icon = (ImageView) card.getAdapter().getView(Ui.rows(a).indexOf("13900000003"), null, card).findViewById(R.id.left_icon);
		assertEquals(R.drawable.telephone_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		delete(a, "13800000001");
		// Deleting the seeded mobile leaves only the edited number.
		assertEquals(Arrays.asList("13900000003", "Add info"), Ui.rows(a));

		// an e-mail and a QQ added, the QQ changed
		Ui.tapRow(a, a.getString(R.string.add_info));
		Ui.tapGrid(a, a.getString(R.string.email));
		Ui.typeValue(a, "ep@example.com");
		Ui.ok(a);
		Ui.tapRow(a, a.getString(R.string.add_info));
		Ui.tapGrid(a, a.getString(R.string.qq));
		Ui.typeValue(a, "12345");
		Ui.ok(a);
		edit(a, "12345", "54321");
		assertEquals("1:54321", c.ims.get(0).t + ":" + c.ims.get(0).v); // T 1 = QQ

		// website, address and remark added; the website cleared
		for (String[] field : new String[][] { { "website", "acme.example" }, { "address", "1 Lake Road" }, { "remark", "Call after 10" } }) {
			Ui.tapRow(a, a.getString(R.string.add_info));
			// Resource names are looked up at run time, so one loop covers the three grid labels.
			Ui.tapGrid(a, a.getString(a.getResources().getIdentifier(field[0], "string", a.getPackageName())));
			Ui.typeValue(a, field[1]);
			Ui.ok(a);
		}
		// Deleting the website clears the field to an empty string.
		delete(a, "acme.example");
		assertEquals(Arrays.asList("13900000003", "ep@example.com", "54321", "1 Lake Road", "Call after 10", "Add info"), Ui.rows(a));
		assertEquals("", c.website);
	}

	@Test
	public void labelsAddedRemovedGroupsJoinedLeft() throws Exception {
		Store.Contact c = Ui.newContact("Label Person", "label person;lp");
		ContactDetailActivity a = Ui.openDetail(c.id);

		// a label added in the label dialog, reloaded when it closes
		Ui.tapRow(a, a.getString(R.string.add_info));
		Ui.tapGrid(a, a.getString(R.string.label));
		ListView labels = Ui.find(Ui.dialog(a).getDialog().getWindow().getDecorView(), ListView.class);
		View add = labels.getAdapter().getView(labels.getAdapter().getCount() - 1, null, labels);
		((EditText) add.findViewById(R.id.edit_label_name)).setText("Key account");
		add.findViewById(R.id.edit_label_icon).performClick();
		// settle lets the add request finish before the cancel that reloads the rows.
		TestSupport.settle();
		Ui.dialog(a).getDialog().cancel();
		TestSupport.settle();
		assertEquals(Arrays.asList("Key account", "Add info"), Ui.rows(a));

		// removed again from the label row
		Ui.tapRow(a, "Key account");
		labels = Ui.find(Ui.dialog(a).getDialog().getWindow().getDecorView(), ListView.class);
		// The only label is now at position 0, and its icon removes it.
		labels.getAdapter().getView(0, null, labels).findViewById(R.id.edit_label_icon).performClick();
		TestSupport.settle();
		Ui.dialog(a).getDialog().cancel();
		TestSupport.settle();
		assertTrue(c.tags.isEmpty());
		assertEquals(Arrays.asList("Add info"), Ui.rows(a));

		// groups picked in one go from the group list (a second tap undoes a pick), then left
		Ui.tapRow(a, a.getString(R.string.add_info));
		Ui.tapGrid(a, a.getString(R.string.group));
		TestSupport.settle();
		// Each tap is settled before the next, so the second Suppliers tap undoes the first.
		Ui.tapRow(a, 1); // Partners
		TestSupport.settle();
		Ui.tapRow(a, 2); // Suppliers
		TestSupport.settle();
		Ui.tapRow(a, 2); // Suppliers again
		TestSupport.settle();
		Ui.dialog(a).getDialog().cancel();
		// Only Partners, id 2, stays in the contact's groups.
		assertEquals(Arrays.asList("2"), c.groups);
		assertEquals(Arrays.asList("Partners", "Add info"), Ui.rows(a));
		Ui.tapRow(a, "Partners");
		// Entry 1 of the group row's action list leaves the group.
		Ui.tapRow(a, 1);
		TestSupport.settle();
		assertFalse(c.groups.contains("2"));
		assertEquals(Arrays.asList("Add info"), Ui.rows(a));
	}
}
