/*
 * Scales a bitmap to a given width and height with filtering.
 */
package com.teltenor.core.unit;

import android.graphics.Bitmap;

/**
 * 图片工具类
 */
public class ThinkImageTools {

	/** 缩放图片到指定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
