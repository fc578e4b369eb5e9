/*
 * Stores strings in SharedPreferences: single values in one fixed file, groups of values in a file
 * named by the caller.
 */
package com.teltenor.core.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享数据：单个字符串值，及按组名保存的一组字符串值
 */
public class ThinkSharedDataHelp {

	private static final String SHARE_NAME = "think_share";

	private static SharedPreferences get(Context context, String name) {
		// MODE_MULTI_PROCESS makes the file be reread when opened, so values written by another
		// process can be seen.
		return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * commit writes synchronously and blocks until the value is stored.
	 */
	public static void saveString(Context context, String key, String value) {
		get(context, SHARE_NAME).edit().putString(key, value).commit();
	}

	/** 没有保存时返回 "" */
	public static String getString(Context context, String key) {
		return get(context, SHARE_NAME).getString(key, "");
	}

	public static void saveData(Context context, String name, Map<String, String> map) {
		SharedPreferences.Editor editor = get(context, name).edit();
		// Keys in the map add or replace entries; keys absent from the map keep their old values.
		for (String key : map.keySet()) {
			editor.putString(key, map.get(key));
		}
		editor.commit();
	}

	/** 只返回已保存的key */
	public static Map<String, String> getData(Context context, String name, String[] keys) {
		SharedPreferences sp = get(context, name);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			// A key never saved is left out rather than mapped to "", so callers can tell missing
			// from empty.
			if (sp.contains(key)) {
				map.put(key, sp.getString(key, ""));
			}
		}
		return map;
	}
}
