package com.ralrebex.mikecrm.entities;

/**
 * A contact group of handleGetAllGroup.php (Gson: id, name).
 */
public class Group {
	String id;
	String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
