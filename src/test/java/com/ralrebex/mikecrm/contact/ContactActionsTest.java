/*
 * Checks what the detail screen's row actions and share menu do for one seeded contact. Each row
 * opens an action list whose entries start dial, SMS, browser or map intents, or copy text to the
 * clipboard. The share menu items are invoked directly through onMenuItemClick. The contact saved
 * to the phone is read back through the phone's contacts provider.
 */
package com.ralrebex.mikecrm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.host.PhoneProviders;
import com.ralrebex.mikecrm.stub.Store;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** What a contact's rows and share menu do. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

	static {
		TestSupport.server();
	}

	/** The intent that action i of a row's list starts. */
	private static Intent action(ContactDetailActivity a, String row, int i) {
		// Taps the row to open its action list, then entry i of that list. The intent returned is
		// the last one the activity started.
		Ui.tapRow(a, row);
		Ui.tapRow(a, i);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String clip(ContactDetailActivity a) {
		// Reads the clipboard that the copy actions write to.
		return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	@Test
	public void rowActionsShareAndSaveToPhone() throws Exception {
		PhoneProviders.register();
		Store.Contact c = Ui.newContact("Act Person", "act person;ap", "1:13800000011", "2:010-1234");
		c.job = "Buyer";
		c.website = "https://www.example.com";
		c.address = "Building 3#, 8 Tianhe Road（North）";
		c.note = "Likes tea";
		ContactDetailActivity a = Ui.openDetail(c.id);

		Intent call = action(a, "13800000011", 1);
		assertEquals(Intent.ACTION_DIAL + " tel:13800000011", call.getAction() + " " + call.getData());
		Intent sms = action(a, "13800000011", 2);
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000011", sms.getAction() + " " + sms.getData());
		action(a, "010-1234", 2); // a telephone has no SMS: copy
		assertEquals("010-1234", clip(a));
		assertEquals(a.getString(R.string.copy_tips), Ui.toast());
		Intent web = action(a, "https://www.example.com", 1);
		assertEquals(Intent.ACTION_VIEW + " https://www.example.com", web.getAction() + " " + web.getData());
		Intent map = action(a, "Building 3#, 8 Tianhe Road（North）", 1);
		// The map intent uses location 0,0 with the address as q, and the address's full-width
		// brackets come back as ASCII brackets.
		assertEquals("geo 0,0?q=Building 3#, 8 Tianhe Road(North)", map.getData().getScheme() + " " + map.getData().getSchemeSpecificPart());
		action(a, "Likes tea", 1);
		assertEquals("Likes tea", clip(a));

		// share: WeChat text, the QR code, the card copied
		a.findViewById(R.id.top_right_btn).performClick();
		a.onMenuItemClick(new RoboMenuItem(R.id.weixin_friends));
		String card = "Act Person Buyer\nMobile: 13800000011\nTelephone: 010-1234\n";
		// The shared card is the name and job on one line, followed by one labelled line per
		// phone.
		assertEquals(card, ((WXTextObject) ((SendMessageToWX.Req) WXAPIFactory.lastSent()).message.mediaObject).text);
		a.onMenuItemClick(new RoboMenuItem(R.id.qr_code));
		TestSupport.settle();
		ImageView qr = Ui.find(Ui.dialogView(a, R.id.custom_view), ImageView.class);
		// The QR dialog's image is decoded back to text. It is a vCard with both numbers and an
		// empty ORG, since the contact has no company.
		assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Act Person\nORG:\nTEL:13800000011\nTEL:010-1234\nEND:VCARD", TestSupport.qrText(qr));
		Ui.dialog(a).dismiss();
		a.onMenuItemClick(new RoboMenuItem(R.id.copy));
		assertEquals(card, clip(a));

		// saved into the phone's contacts
		a.onMenuItemClick(new RoboMenuItem(R.id.sync_contact_local));
		// Saving to the phone finishes later, so the test polls for the success toast before it
		// queries the provider.
		Ui.until(() -> a.getString(R.string.sync_contact_success_tips).equals(Ui.toast()));
		Cursor cursor = a.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE },
				Phone.DISPLAY_NAME + " = ?", new String[] { "Act Person" }, Phone.NUMBER);
		assertTrue(cursor.moveToNext());
		// Rows are sorted by number, so the telephone, saved as a work number, comes before the
		// mobile.
		assertEquals("010-1234 " + Phone.TYPE_WORK, cursor.getString(0) + " " + cursor.getInt(1));
		assertTrue(cursor.moveToNext());
		assertEquals("13800000011 " + Phone.TYPE_MOBILE, cursor.getString(0) + " " + cursor.getInt(1));
		cursor.close();
	}
}
