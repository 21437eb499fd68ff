package com.ralrebex.mikecrm.util;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.app.MainApplication;

/**
 * The app's preferences: the file "MIKECRM" (which SettingActivity also writes). Lists and maps
 * are kept as Gson JSON.
 */
public class PrefsUtils {
	private static final String FILE = "MIKECRM";
	private static final Gson gson = new Gson();

	private static SharedPreferences prefs() {
		return MainApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static long getLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	/** The list stored under key, read as type (a list type), or def when none. */
	public static <T> List<T> getList(String key, List<T> def, TypeToken<?> type) {
		List<T> list = fromJson(getString(key, null), type);
		return list == null ? def : list;
	}

	public static void putList(String key, List<?> list) {
		putString(key, gson.toJson(list));
	}

	/** The map stored under key, read as type (a map type), or def when none. */
	public static <K, V> Map<K, V> getMap(String key, Map<K, V> def, TypeToken<?> type) {
		Map<K, V> map = fromJson(getString(key, null), type);
		return map == null ? def : map;
	}

	public static void putMap(String key, Map<?, ?> map) {
		putString(key, gson.toJson(map));
	}

	@SuppressWarnings("unchecked")
	private static <T> T fromJson(String json, TypeToken<?> type) {
		if (json == null) {
			return null;
		}
		try {
			return (T) gson.fromJson(json, type.getType());
		} catch (JsonParseException e) {
			LogUtils.error("prefs: " + e.getMessage());
			return null;
		}
	}
}
