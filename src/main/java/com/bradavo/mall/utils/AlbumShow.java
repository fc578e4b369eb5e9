/*
 * Decodes a local image at a reduced size into an ImageView. It reads the bounds first, then
 * decodes with a sample size chosen from them.
 */
package com.bradavo.mall.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 说明:显示本地图片(有缩略图用缩略图,否则缩小原图)
 */
public class AlbumShow {

	/** 显示边长上限(px) */
	private static final int MAX_SIDE = 300;

	public void disPlayBitmap(Context context, ImageView imageView, String thumbPath,
			String imagePath) {
		// A non-null thumbnail path is used in place of the original.
		String path = thumbPath != null ? thumbPath : imagePath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size is the longer side divided by 300, never below 1. For example, 1200x900
		// gives 4, which decodes at about 300x225, and 250x250 gives 1. When the bounds cannot be
		// read the quotient is not positive, so it falls back to 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
