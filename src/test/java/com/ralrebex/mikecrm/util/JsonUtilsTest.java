/*
 * Checks that JsonUtils.fillList appends one object of the given class per element to a list that
 * already has items, skipping null elements, and that it adds nothing for data that is neither an
 * array nor an object.
 */
package com.ralrebex.mikecrm.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** fillList on the two shapes the server sends: an object keyed "0","1",... and an array. */
public class JsonUtilsTest {

	/**
	 * Its fields are filled from the JSON keys of the same names, id and name.
	 */
	public static class Item {
		String id;
		String name;
	}

	@Test
	public void fillListAppendsArrayElementsAsClass() throws Exception {
		// The null element in the middle is skipped, so this array adds two items.
		JSONArray data = new JSONArray("[{\"id\":\"1\",\"name\":\"x\"},null,{\"id\":\"2\",\"name\":\"y\"}]");
		List<Item> list = new ArrayList<Item>();
		Item first = new Item();
		list.add(first);
		JsonUtils.fillList(list, data, Item.class);
		JsonUtils.fillList(list, new JSONObject().put("0", new JSONObject("{\"id\":\"3\"}")), Item.class);
		// Four items: the one added first, two from the array, and one from the object keyed "0".
		assertEquals(4, list.size());
		assertEquals(first, list.get(0));
		assertEquals("x", list.get(1).name);
		assertEquals("2", list.get(2).id);
		assertEquals("3", list.get(3).id);
	}

	@Test
	public void fillListIgnoresOtherData() {
		List<Item> list = new ArrayList<Item>();
		// A Boolean, JSONObject.NULL and plain null each add nothing.
		JsonUtils.fillList(list, Boolean.FALSE, Item.class);
		JsonUtils.fillList(list, JSONObject.NULL, Item.class);
		JsonUtils.fillList(list, null, Item.class);
		assertEquals(0, list.size());
	}
}
