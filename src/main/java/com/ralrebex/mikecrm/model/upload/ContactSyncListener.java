package com.ralrebex.mikecrm.model.upload;

import com.ralrebex.mikecrm.entities.ContactItem;

import java.util.List;

/**
 * Answers of ContactSyncManager, on the UI thread. result 0: the phone's contacts were loaded;
 * 1: the details of the chosen ones were read; -1: reading some details failed (the list is
 * still given).
 */
public interface ContactSyncListener {
    void onContactsLoaded(List<ContactItem> contacts, int result);
}
