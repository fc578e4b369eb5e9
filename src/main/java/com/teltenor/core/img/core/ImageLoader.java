/*
 * Singleton facade over Universal-Image-Loader: each display call goes straight to the library's
 * own singleton, and the four-argument form adapts the library callback to this package's
 * ImageLoadingListener. init must run once with a configuration before images are displayed, as
 * the library requires. Because the wrapper holds the library singleton, init and clearMemoryCache
 * act on the same loader every caller uses.
 */
package com.teltenor.core.img.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teltenor.core.img.core.listener.ImageLoadingListener;

/**
 * 图片加载：交给 Universal-Image-Loader，回调转给本包的 ImageLoadingListener
 */
public class ImageLoader {

	private static final ImageLoader mInstance = new ImageLoader();

	/**
	 * Holds the library's global instance, so this wrapper keeps no cache or state of its own.
	 */
	private final com.nostra13.universalimageloader.core.ImageLoader mLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static ImageLoader getInstance() {
		return mInstance;
	}

	public void init(ImageLoaderConfiguration config) {
		mLoader.init(config);
	}

	public void displayImage(String uri, ImageView view) {
		mLoader.displayImage(uri, view);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
		mLoader.displayImage(uri, view, options);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options, final ImageLoadingListener listener) {
		// Without a listener it falls back to the three-argument call instead of forwarding to
		// null.
		if (listener == null) {
			mLoader.displayImage(uri, view, options);
			return;
		}
		// Each of the four library callbacks is passed on with the same arguments.
		mLoader.displayImage(uri, view, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View v) {
				listener.onLoadingStarted(imageUri, v);
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				listener.onLoadingFailed(imageUri, v, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, v, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View v) {
				listener.onLoadingCancelled(imageUri, v);
			}
		});
	}

	public void clearMemoryCache() {
		mLoader.clearMemoryCache();
	}
}
