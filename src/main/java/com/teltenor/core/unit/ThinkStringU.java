/*
 * Static string helpers: emptiness, boolean and number checks, a phone number pattern, random
 * codes, a cache directory path and a small private preferences file.
 */
package com.teltenor.core.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Random;

/**
 * 字符串工具类
 */
public class ThinkStringU {

	private static final String SAVE_NAME = "think_string";
	/**
	 * The 62 letters and digits getRandomString picks from.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** "true" 或 "false" */
	public static boolean isBooleanType(String str) {
		return "true".equals(str) || "false".equals(str);
	}

	/**
	 * Only the exact lowercase "true" passes; anything else, null included, is false.
	 */
	public static boolean isBoolean(String str) {
		return "true".equals(str);
	}

	/** 可转为int的数字 */
	public static boolean isNumber(String str) {
		// The regex allows digits only, so "-5" and "" fail; parseInt then rejects values beyond
		// int range, e.g. "3000000000".
		if (isEmpty(str) || !str.matches("\\d+")) {
			return false;
		}
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 手机号码 */
	public static boolean isPhoneNum(String str) {
		// Exactly eleven digits: 1, then 3 to 9, then nine more.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static String getRandomString(int length) {
		// A new java.util.Random each call; length 0 gives "", and a negative length makes
		// StringBuilder throw.
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** 文件存放目录，以分隔符结尾 */
	public static String getDiskDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		// Falls back to the internal cache when external storage is not mounted or gives no
		// directory.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getPath() + File.separator;
	}

	public static void save(Context context, String key, String value) {
		// A private file separate from ThinkSharedDataHelp's; missing keys read as "".
		SharedPreferences sp = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String getSaveValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
}
