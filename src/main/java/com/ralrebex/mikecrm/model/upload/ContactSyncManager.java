package com.ralrebex.mikecrm.model.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralrebex.mikecrm.entities.ContactItem;
import com.ralrebex.mikecrm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (ContactsContract) off the UI thread and answers the listener on the
 * UI thread: loadContacts gives every contact's id and name (result 0), queryContactDetails adds
 * the numbers and emails of the given ones (result 1, or -1 when a read failed).
 */
public class ContactSyncManager {
    private final ContentResolver resolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ContactSyncListener listener = null;

    public ContactSyncManager(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public void setListener(ContactSyncListener listener) {
        this.listener = listener;
    }

    public void loadContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactItem> contacts = new ArrayList<ContactItem>();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                            new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                            null, null, ContactsContract.Contacts.DISPLAY_NAME);
                    while (cursor != null && cursor.moveToNext()) {
                        contacts.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
                    }
                } catch (Exception e) {
                    LogUtils.error("load contacts: " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                deliver(contacts, 0);
            }
        }).start();
    }

    public void queryContactDetails(final List<ContactItem> contacts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 1;
                for (ContactItem item : contacts) {
                    try {
                        item.getPhones().clear();
                        item.getEmails().clear();
                        readColumn(Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID, item.getContactId(), item.getPhones());
                        readColumn(Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID, item.getContactId(), item.getEmails());
                    } catch (Exception e) {
                        LogUtils.error("contact details: " + e);
                        result = -1;
                    }
                }
                deliver(contacts, result);
            }
        }).start();
    }

    private void readColumn(android.net.Uri uri, String column, String idColumn, String contactId, List<String> values) {
        Cursor cursor = resolver.query(uri, new String[] { column }, idColumn + " = ?", new String[] { contactId }, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void deliver(final List<ContactItem> contacts, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContactsLoaded(contacts, result);
                }
            }
        });
    }
}
