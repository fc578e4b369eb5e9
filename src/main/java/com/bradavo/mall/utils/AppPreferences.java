/*
 * Wraps the "app_preferences" SharedPreferences file. Strings are written synchronously and read
 * back with "" as the default.
 */
package com.bradavo.mall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradavo.mall.constants.CacheData;

/**
 * 说明:应用设置的本地存储(取已创建页面的应用上下文)
 */
public class AppPreferences {

	private SharedPreferences preferences;

	private AppPreferences(Context context) {
		preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	public static AppPreferences instance() {
		// Takes the application context of the last entry in CacheData.activityList, so at least
		// one activity must be registered there or this throws. Each call builds a new wrapper
		// over the same file.
		return new AppPreferences(CacheData.activityList
				.get(CacheData.activityList.size() - 1).getApplicationContext());
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so a later getString in the same process sees the value.
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}
}
