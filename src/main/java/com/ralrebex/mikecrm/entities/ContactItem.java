package com.ralrebex.mikecrm.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book. ContactSyncManager fills the id and name, then, for the
 * chosen ones, the numbers and emails; it is sent whole by Gson as an entry of MAPPING
 * (handleImportMobileContact.php). The sort key is the list's own and is not sent.
 */
public class ContactItem {
	String contactId;
	String name;
	List<String> phones = new ArrayList<String>();
	List<String> emails = new ArrayList<String>();
	transient String sortKey;

	public ContactItem() {
	}

	public ContactItem(String contactId, String name) {
		this.contactId = contactId;
		this.name = name;
	}

	public String getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public List<String> getPhones() {
		return phones;
	}

	public List<String> getEmails() {
		return emails;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
