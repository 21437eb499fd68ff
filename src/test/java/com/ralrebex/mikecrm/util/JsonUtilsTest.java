package com.ralrebex.mikecrm.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.google.gson.reflect.TypeToken;

/** fillList on the two shapes the server sends: an object keyed "0","1",... and an array. */
public class JsonUtilsTest {

	public static class Item {
		String id;
		String name;
	}

	@Test
	public void fillListTakesObjectKeysInNumberOrder() throws Exception {
		JSONObject data = new JSONObject("{\"10\":{\"id\":\"k\"},\"2\":{\"id\":\"c\"},\"0\":{\"id\":\"a\",\"n\":5},\"1\":{\"id\":\"b\"}}");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JsonUtils.fillList(list, data, new TypeToken<Map<String, String>>() {});
		assertEquals(4, list.size());
		assertEquals("a", list.get(0).get("id"));
		assertEquals("5", list.get(0).get("n"));
		assertEquals("b", list.get(1).get("id"));
		assertEquals("c", list.get(2).get("id"));
		assertEquals("k", list.get(3).get("id"));
	}

	@Test
	public void fillListAppendsArrayElementsAsClass() throws Exception {
		JSONArray data = new JSONArray("[{\"id\":\"1\",\"name\":\"x\"},null,{\"id\":\"2\",\"name\":\"y\"}]");
		List<Item> list = new ArrayList<Item>();
		Item first = new Item();
		list.add(first);
		JsonUtils.fillList(list, data, Item.class);
		JsonUtils.parseList(list, new JSONObject().put("0", new JSONObject("{\"id\":\"3\"}")), Item.class);
		assertEquals(4, list.size());
		assertEquals(first, list.get(0));
		assertEquals("x", list.get(1).name);
		assertEquals("2", list.get(2).id);
		assertEquals("3", list.get(3).id);
	}

	@Test
	public void fillListIgnoresOtherData() {
		List<Item> list = new ArrayList<Item>();
		JsonUtils.fillList(list, Boolean.FALSE, Item.class);
		JsonUtils.fillList(list, JSONObject.NULL, Item.class);
		JsonUtils.fillList(list, null, Item.class);
		assertEquals(0, list.size());
	}
}
