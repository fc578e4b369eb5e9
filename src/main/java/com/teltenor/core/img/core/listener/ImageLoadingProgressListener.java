package com.teltenor.core.img.core.listener;

import android.view.View;

/**
 * Reports load progress as current out of total for the given image URI and view.
 */
public interface ImageLoadingProgressListener {

	/**
	 * 描述：进度条
	 * @param imageUri
	 * @param view
	 * @param current
	 * @param total
	 */
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
