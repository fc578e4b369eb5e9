/*
 * Loads images from URLs into ImageViews through one shared xUtils BitmapUtils that caches under
 * CacheData.IMAGES_CACHE. newInstance must run before any display call, because the private
 * constructor stores the Context and builds the BitmapUtils in static fields. Each display
 * overload builds a fresh BitmapDisplayConfig whose loading and failure drawables come from
 * empty_photo or a caller-supplied resource id. Some overloads add a callback that either fades
 * the finished bitmap in through TUtils.fadeInDisplay or sets it directly.
 */
package com.bradavo.mall.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapHelp
{
	/**
	 * Created on the first newInstance call and returned on every later one, so a Context passed
	 * after the first call is ignored.
	 */
	private static BitmapHelp bitmapHelp;

	private static BitmapUtils bitmapUtils;

	/**
	 * Static, so every overload except the last resolves drawables through the Context given at
	 * first creation.
	 */
	private static Context mContext;

	public static BitmapHelp newInstance(Context context)
	{
		if (bitmapHelp == null)
		{
			bitmapHelp = new BitmapHelp(context);
		}
		return bitmapHelp;
	}

	private BitmapHelp(Context context)
	{
		// Both statics are set here, which is why display methods only recreate bitmapUtils and
		// never the Context.
		mContext = context;
		bitmapUtils = new BitmapUtils(context, CacheData.IMAGES_CACHE);
	}

	public void display(final ImageView imageview, String url,
			final boolean isAnimation)
	{
		// A new config per call keeps one view's placeholder or showOriginal setting from leaking
		// into another request.
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.empty_photo);
		bitmapDisplayConfig.setLoadFailedDrawable(drawable);
		bitmapDisplayConfig.setLoadingDrawable(drawable);
		// Rebuilds the loader from the stored Context if the field is null; each overload repeats
		// this guard before loading.
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(mContext, CacheData.IMAGES_CACHE);
		}
		// The callback replaces the library's default completion, so the bitmap appears only
		// through the fade or setImageBitmap below.
		bitmapUtils.display(imageview, url, bitmapDisplayConfig,
				new BitmapLoadCallBack<ImageView>()
				{
					@Override
					public void onLoadFailed(ImageView imageview, String uri,
							Drawable failedDrawable)
					{
						// Sets empty_photo by resource id rather than using failedDrawable.
						imageview.setImageResource(R.drawable.empty_photo);
					}

					@Override
					public void onLoadCompleted(ImageView imageview,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from)
					{
						if (isAnimation)
						{
							TUtils.fadeInDisplay(imageview, bitmap);
						}
						else
						{
							imageview.setImageBitmap(bitmap);
						}
					}
				});
	}

	/**
	 * Same flow as the three-argument overload, plus setShowOriginal passed straight into the
	 * config.
	 */
	public void display(final ImageView imageview, String url,
			final boolean isAnimation, boolean isShowOriginal)
	{
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.empty_photo);
		bitmapDisplayConfig.setLoadFailedDrawable(drawable);
		bitmapDisplayConfig.setLoadingDrawable(drawable);
		bitmapDisplayConfig.setShowOriginal(isShowOriginal);
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(mContext, CacheData.IMAGES_CACHE);
		}
		bitmapUtils.display(imageview, url, bitmapDisplayConfig,
				new BitmapLoadCallBack<ImageView>()
				{
					@Override
					public void onLoadFailed(ImageView imageview, String uri,
							Drawable failedDrawable)
					{
						imageview.setImageResource(R.drawable.empty_photo);
					}

					@Override
					public void onLoadCompleted(ImageView imageview,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from)
					{
						if (isAnimation)
						{
							TUtils.fadeInDisplay(imageview, bitmap);
						}
						else
						{
							imageview.setImageBitmap(bitmap);
						}
					}
				});
	}

	/**
	 * No callback is given, so the library applies the config's drawables itself and no fade-in
	 * happens.
	 */
	public void display(ImageView imageview, String url)
	{
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.empty_photo);
		bitmapDisplayConfig.setLoadFailedDrawable(drawable);
		bitmapDisplayConfig.setLoadingDrawable(drawable);
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(mContext, CacheData.IMAGES_CACHE);
		}
		bitmapUtils.display(imageview, url, bitmapDisplayConfig);
	}

	/**
	 * defaultImg is a drawable resource id used as both the loading and the failure image.
	 */
	public void display(ImageView imageview, String url, int defaultImg)
	{
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable drawable = mContext.getResources().getDrawable(defaultImg);
		bitmapDisplayConfig.setLoadFailedDrawable(drawable);
		bitmapDisplayConfig.setLoadingDrawable(drawable);
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(mContext, CacheData.IMAGES_CACHE);
		}
		bitmapUtils.display(imageview, url, bitmapDisplayConfig);
	}

	public void display(final ImageView imageview, String url, final int defaultImg, final boolean isAnimation)
	{
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		Drawable drawable = mContext.getResources().getDrawable(defaultImg);
		bitmapDisplayConfig.setLoadFailedDrawable(drawable);
		bitmapDisplayConfig.setLoadingDrawable(drawable);
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(mContext, CacheData.IMAGES_CACHE);
		}
		bitmapUtils.display(imageview, url, bitmapDisplayConfig, new BitmapLoadCallBack<ImageView>()
		{

			@Override
			public void onLoadFailed(ImageView imageview, String uri, Drawable failedDrawable)
			{
				// On failure the view gets defaultImg again, matching the placeholder shown while
				// loading.
				imageview.setImageResource(defaultImg);
			}

			@Override
			public void onLoadCompleted(ImageView imageview, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
			{
				if (isAnimation)
				{
					TUtils.fadeInDisplay(imageview, bitmap);
				}
				else
				{
					imageview.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Passes the caller's callback with no config, so placeholders and completion behaviour come
	 * entirely from that callback and the library defaults.
	 */
	public void display(ImageView imageView, String uri,
			BitmapLoadCallBack<ImageView> bitmapLoadCallBack)
	{
		if (bitmapUtils == null)
		{
			bitmapUtils = new BitmapUtils(mContext, CacheData.IMAGES_CACHE);
		}
		bitmapUtils.display(imageView, uri, bitmapLoadCallBack);
	}
}
