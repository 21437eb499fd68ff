/*
 * Holds contacts in the platform provider's tables but, unlike that provider, never joins
 * look-alike raw contacts into one contact.
 */
package com.ralrebex.mikecrm.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority "com.android.contacts", ContactsContract),
 * kept in an in-memory SQLite database. It serves what the app reads and writes: inserts into
 * raw_contacts and data (applyBatch with back references included), queries of contacts, raw
 * contacts, data, data/phones and data/emails; one contact per raw contact (contact_id equals the
 * raw contact's id), named by its StructuredName row. Registered by PhoneProviders.register().
 */
public class PhoneContactsProvider extends ContentProvider {
	/**
	 * The name comes only from the first StructuredName row, so a contact without one gets null,
	 * where the platform provider falls back to a nickname, organization, phone number or email.
	 */
	private static final String NAME = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
			+ StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY n._id LIMIT 1)";
	private static final String DATA_COLUMNS = "raw_contact_id INTEGER, mimetype TEXT, is_primary DEFAULT 0, "
			+ "is_super_primary DEFAULT 0, data_version DEFAULT 0, data1, data2, data3, data4, data5, data6, data7, data8, "
			+ "data9, data10, data11, data12, data13, data14, data15, data_sync1, data_sync2, data_sync3, data_sync4";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
				+ "account_type TEXT, data_set TEXT, sourceid TEXT, starred DEFAULT 0, deleted DEFAULT 0, "
				+ "aggregation_mode DEFAULT 0, version DEFAULT 1)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + DATA_COLUMNS + ")");
		db.execSQL("CREATE VIEW v_raw AS SELECT r.*, r._id AS contact_id, " + NAME + " AS display_name FROM raw_contacts r");
		db.execSQL("CREATE VIEW v_contacts AS SELECT r._id AS _id, " + NAME + " AS display_name, " + NAME
				+ " AS display_name_alt, " + NAME + " AS sort_key, r.starred AS starred, EXISTS (SELECT 1 FROM data p "
				+ "WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number "
				+ "FROM raw_contacts r WHERE r.deleted = 0");
		db.execSQL("CREATE VIEW v_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name "
				+ "FROM data d JOIN v_contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	/** The table (or view, for reads) of a uri, and the mimetype it implies (or null). */
	private String[] target(Uri uri, boolean read) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		String second = path.size() > 1 ? path.get(1) : null;
		if (first.equals("raw_contacts")) {
			return new String[] { read ? "v_raw" : "raw_contacts", null, second };
		} else if (first.equals("contacts") && read) {
			return new String[] { "v_contacts", null, second };
		} else if (first.equals("data")) {
			String table = read ? "v_data" : "data";
			if ("phones".equals(second)) {
				return new String[] { table, Phone.CONTENT_ITEM_TYPE, path.size() > 2 ? path.get(2) : null };
			} else if ("emails".equals(second)) {
				return new String[] { table, Email.CONTENT_ITEM_TYPE, path.size() > 2 ? path.get(2) : null };
			}
			return new String[] { table, null, second };
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	/** The selection with the uri's mimetype and id (if any) added; args[0] receives the args. */
	private String where(String[] target, String selection, String[][] args) {
		if (target[1] != null) {
			selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
			args[0] = DatabaseUtils.appendSelectionArgs(args[0], new String[] { target[1] });
		}
		if (target[2] != null) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			args[0] = DatabaseUtils.appendSelectionArgs(args[0], new String[] { target[2] });
		}
		return selection;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] target = target(uri, true);
		String[][] args = { selectionArgs };
		String sel = where(target, selection, args);
		Cursor cursor = db.query(target[0], projection, sel, args[0], null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String[] target = target(uri, false);
		ContentValues row = new ContentValues(values);
		if (target[1] != null) {
			row.put(ContactsContract.Data.MIMETYPE, target[1]);
		}
		long id = db.insertOrThrow(target[0], null, row);
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] target = target(uri, false);
		String[][] args = { selectionArgs };
		int count = db.update(target[0], values, where(target, selection, args), args[0]);
		notifyChange();
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] target = target(uri, false);
		String[][] args = { selectionArgs };
		String sel = where(target, selection, args);
		// Raw contacts and their data are removed at once; the platform provider, for a caller
		// that is not a sync adapter, only sets deleted to 1.
		if (target[0].equals("raw_contacts")) {
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
					+ (sel == null ? "" : " WHERE " + sel) + ")", args[0] == null ? new Object[0] : args[0]);
		}
		int count = db.delete(target[0], sel, args[0]);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri, unlike the platform provider, which returns contact, raw contact and
		// data MIME types.
		return null;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	/** Adds a phone contact with a name and the given numbers (for tests and the host's demo). */
	public static long addContact(ContentResolver resolver, String name, String... numbers) {
		ContentValues values = new ContentValues();
		values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		for (String number : numbers) {
			values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Phone.CONTENT_URI, values);
		}
		return id;
	}
}
