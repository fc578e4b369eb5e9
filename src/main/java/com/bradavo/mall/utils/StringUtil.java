/*
 * Lazily created singleton that looks up a format string and a color from resources, then hands
 * them to TUtils to color the value inside the formatted text.
 */
package com.bradavo.mall.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * 说明:带颜色的格式化文字
 */
public class StringUtil {

	private static StringUtil instance;

	public static StringUtil getInstance() {
		if (instance == null) {
			instance = new StringUtil();
		}
		return instance;
	}

	/**
	 * 用value填入格式字符串,并给value着色
	 */
	public SpannableStringBuilder getFormatString(int formatRes, int colorRes, String value,
			Context context) {
		// Resources are looked up here so TUtils gets a plain format string and an ARGB color.
		return TUtils.getFormatString(context.getString(formatRes),
				context.getResources().getColor(colorRes), value, context);
	}
}
