package com.ralrebex.mikecrm.model.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.MikeContactItem;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves CRM contacts into the phone's contacts (ContactsContract), one new raw contact each, off
 * the UI thread. When done it sends what = 1 to the handler with arg1 = the number saved (also
 * when some or all failed, so the caller's progress dialog always closes).
 */
public class ContactSync {
	private static ContactSync instance = null;

	private ContactSync() {
	}

	public static synchronized ContactSync getInstance() {
		if (instance == null) {
			instance = new ContactSync();
		}
		return instance;
	}

	public void syncContact(Context context, MikeContactItem item, WeakHandler handler) {
		List<MikeContactItem> items = new ArrayList<MikeContactItem>();
		items.add(item);
		syncAllContacts(context, items, handler);
	}

	public void syncAllContacts(Context context, List<MikeContactItem> items, final WeakHandler handler) {
		final Context appContext = context.getApplicationContext();
		final List<MikeContactItem> copy = new ArrayList<MikeContactItem>(items);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				for (MikeContactItem item : copy) {
					try {
						writeContact(appContext, item);
						count++;
					} catch (Exception e) {
						LogUtils.error("save contact " + item.getId() + ": " + e);
					}
				}
				handler.obtainMessage(1, count, 0).sendToTarget();
			}
		}).start();
	}

	void writeContact(Context context, MikeContactItem item) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, item.getName(), -1);
		if (!TextUtils.isEmpty(item.getCompany()) || !TextUtils.isEmpty(item.getJob())) {
			ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, item.getCompany())
					.withValue(Organization.TITLE, item.getJob()).withValue(Organization.TYPE, Organization.TYPE_WORK).build());
		}
		for (Map<?, ?> entry : entries(item.getInfo())) {
			addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, (String) entry.get("value"),
					phoneType(context, (String) entry.get("type")));
		}
		for (Map<?, ?> entry : entries(item.getEmail())) {
			addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, (String) entry.get("value"), Email.TYPE_WORK);
		}
		for (Map<?, ?> entry : entries(item.getIm())) {
			String type = (String) entry.get("type");
			int protocol = context.getString(R.string.qq).equals(type) ? Im.PROTOCOL_QQ
					: context.getString(R.string.msn).equals(type) ? Im.PROTOCOL_MSN : Im.PROTOCOL_CUSTOM;
			if (!TextUtils.isEmpty((String) entry.get("value"))) {
				ops.add(data(Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, entry.get("value")).withValue(Im.PROTOCOL, protocol)
						.withValue(Im.CUSTOM_PROTOCOL, protocol == Im.PROTOCOL_CUSTOM ? type : null).build());
			}
		}
		addData(ops, Website.CONTENT_ITEM_TYPE, Website.URL, item.getWebsite(), Website.TYPE_WORK);
		addData(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, item.getAddress(),
				StructuredPostal.TYPE_WORK);
		addData(ops, Note.CONTENT_ITEM_TYPE, Note.NOTE, item.getNote(), -1);

		ContentResolver resolver = context.getContentResolver();
		resolver.applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** Mobile, telephone and fax labels (as the server gives them) to Phone.TYPE. */
	int phoneType(Context context, String label) {
		if (context.getString(R.string.mobile_phone).equals(label)) {
			return Phone.TYPE_MOBILE;
		} else if (context.getString(R.string.telephone).equals(label)) {
			return Phone.TYPE_WORK;
		} else if (context.getString(R.string.fax).equals(label)) {
			return Phone.TYPE_FAX_WORK;
		}
		return Phone.TYPE_OTHER;
	}

	private ContentProviderOperation.Builder data(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	/** One data row, when the value is not empty; a type of -1 is left out. */
	private void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value, int type) {
		if (!TextUtils.isEmpty(value)) {
			ContentProviderOperation.Builder builder = data(mimeType).withValue(column, value);
			if (type != -1) {
				builder.withValue(ContactsContract.Data.DATA2, type); // the TYPE column of every kind
			}
			ops.add(builder.build());
		}
	}

	/** The entries of a tag / info / email / im value: a Map of Maps, or nothing (null, false). */
	private List<Map<?, ?>> entries(Object value) {
		List<Map<?, ?>> list = new ArrayList<Map<?, ?>>();
		if (value instanceof Map) {
			for (Object entry : ((Map<?, ?>) value).values()) {
				if (entry instanceof Map) {
					list.add((Map<?, ?>) entry);
				}
			}
		}
		return list;
	}
}
