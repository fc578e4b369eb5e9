package com.teltenor.core.img.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Callbacks for one image load; each one receives the image URI and the view the image is loaded
 * into.
 */
public interface ImageLoadingListener {

	/**
	 * 描述：初始化加载 动画
	 * @param imageUri
	 * @param view
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * 描述：加载失败
	 * @param imageUri
	 * @param view
	 * @param failReason
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * 描述：加载成功
	 * @param imageUri
	 * @param view
	 * @param loadedImage
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * 描述：加载取消
	 * @param imageUri
	 * @param view
	 */
	void onLoadingCancelled(String imageUri, View view);
}
