package com.ralrebex.mikecrm.entities;

/**
 * A contact read from a vCard by ContactParser (which fills nothing yet).
 */
public class BaseContact {

	public BaseContact() {
	}
}
