package com.teltenor.core.img.core.process;

import android.graphics.Bitmap;

/**
 * Takes a bitmap and returns the bitmap to use in its place.
 */
public interface BitmapProcessor {
	/**
	 * 描述：处理图片的接口
	 * @param bitmap
	 * @return
	 */
	Bitmap process(Bitmap bitmap);
}
