// Stand-in for the phone's own SMS ("sms") and call-log ("call_log") content providers, which a
// Robolectric host lacks: each keeps one table in an in-memory SQLite database, holds what is
// inserted and answers queries (projection, selection with arguments, sort order) from it.
package com.ralrebex.mikecrm.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PhoneProviders {

	/** The last test's providers: their databases are closed when the next test registers. */
	private static final List<ContentProvider> open = new ArrayList<ContentProvider>();

	/** Installs the stand-ins; call it in each test (Robolectric forgets providers between tests). */
	public static void register() {
		for (ContentProvider provider : open) {
			provider.shutdown();
		}
		open.clear();
		open.add(Robolectric.setupContentProvider(Sms.class, "sms"));
		open.add(Robolectric.setupContentProvider(Calls.class, "call_log"));
		open.add(Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts"));
	}

	/** content://sms and its paths (inbox, sent, ...): one table, the columns of Telephony.Sms. */
	public static class Sms extends Table {
		public Sms() {
			super("sms", "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, date_sent INTEGER, "
					+ "read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, "
					+ "type INTEGER, subject TEXT, body TEXT");
		}
	}

	/** content://call_log/calls: the columns of CallLog.Calls that matter here. */
	public static class Calls extends Table {
		public Calls() {
			super("calls", "number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, "
					+ "name TEXT, numbertype INTEGER, numberlabel TEXT, is_read INTEGER DEFAULT 0");
		}
	}

	/** A provider over one SQLite table; inserts, updates and deletes notify observers of the Uri. */
	static class Table extends ContentProvider {
		private final String table;
		private final String columns;
		private SQLiteDatabase db;

		Table(String table, String columns) {
			this.table = table;
			this.columns = columns;
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
			return true;
		}

		@Override
		public void shutdown() {
			db.close();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query(table, projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert(table, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int count = db.update(table, values, selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = db.delete(table, selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}
}
