package com.ralrebex.mikecrm.entities;

/**
 * One CRM contact as handleGetContact.php returns it (Gson). tag, group, info, email and im are
 * each a JSON object of entries {id, value} or {id, type, value} (a Map of Maps once parsed), or
 * null / false when empty; type is the display label (mobile_phone, qq...). The getters are also
 * called by name through reflection (ContactDetailActivity).
 */
public class MikeContactItem {
	String id;
	String name;
	String gender;
	String company;
	String job;
	String city;
	String website;
	String address;
	String note;
	Object tag;
	Object group;
	Object info;
	Object email;
	Object im;

	public MikeContactItem() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getCompany() {
		return company;
	}

	public String getJob() {
		return job;
	}

	public String getCity() {
		return city;
	}

	public String getWebsite() {
		return website;
	}

	public String getAddress() {
		return address;
	}

	public String getNote() {
		return note;
	}

	public Object getTag() {
		return tag;
	}

	public Object getGroup() {
		return group;
	}

	public Object getInfo() {
		return info;
	}

	public Object getEmail() {
		return email;
	}

	public Object getIm() {
		return im;
	}
}
