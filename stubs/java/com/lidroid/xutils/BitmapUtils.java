// Stand-in for xUtils 2 BitmapUtils (com.lidroid.xutils): loads an image URL into an ImageView by
// handing on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class BitmapUtils
{
	public BitmapUtils(Context context, String diskCachePath)
	{
		// The first BitmapUtils made sets up the one shared loader and its disk cache, and later
		// paths are ignored; xUtils instead keeps a cache for each path.
		if (!ImageLoader.getInstance().isInited())
		{
			File dir = new File(diskCachePath);
			dir.mkdirs();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.diskCache(new UnlimitedDiscCache(dir)).build());
		}
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig)
	{
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack)
	{
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
			BitmapLoadCallBack<T> callBack)
	{
		final BitmapDisplayConfig config = displayConfig == null ? new BitmapDisplayConfig() : displayConfig;
		final BitmapLoadCallBack<T> back = callBack != null ? callBack : new BitmapLoadCallBack<T>()
		{
			@Override
			public void onLoadCompleted(T view, String url, Bitmap bitmap, BitmapDisplayConfig c, BitmapLoadFrom from)
			{
				((ImageView) view).setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(T view, String url, Drawable drawable)
			{
				((ImageView) view).setImageDrawable(drawable);
			}
		};
		if (TextUtils.isEmpty(uri))
		{
			back.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(config.getLoadingDrawable())
				.imageScaleType(config.isShowOriginal() ? ImageScaleType.NONE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer((bitmap, imageAware, loadedFrom) -> back.onLoadCompleted(container, uri, bitmap, config,
						loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
								: loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI))
				.build();
		// The container is cast to ImageView, so other views fail here; xUtils' default callback
		// loads into any other View's background instead.
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware((ImageView) container), options,
				new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						back.onLoadFailed(container, uri, config.getLoadFailedDrawable());
					}
				});
	}
}
