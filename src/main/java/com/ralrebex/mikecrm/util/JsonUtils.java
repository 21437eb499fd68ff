package com.ralrebex.mikecrm.util;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers. The lists the server sends come as a JSON object keyed "0", "1", ... or as a
 * JSON array; fillList appends their elements in order.
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** Appends the elements of json (object or array) to list, each read as the element type. */
	public static <T> void fillList(List<T> list, Object json, TypeToken<?> elementType) {
		addElements(list, json, elementType.getType());
	}

	public static <T> void fillList(List<T> list, Object json, Class<?> cls) {
		addElements(list, json, cls);
	}

	private static <T> void addElements(List<T> list, Object json, Type type) {
		if (list == null) {
			return;
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.length(); i++) {
				addElement(list, array.opt(i), type);
			}
		} else if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				addElement(list, object.opt(keys.next()), type);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void addElement(List<T> list, Object value, Type type) {
		if (value == null || value == JSONObject.NULL) {
			return;
		}
		String json = value instanceof String ? JSONObject.quote((String) value) : value.toString();
		try {
			list.add((T) gson.fromJson(json, type));
		} catch (JsonParseException e) {
			LogUtils.error("skipped list element " + json + ": " + e.getMessage());
		}
	}
}
