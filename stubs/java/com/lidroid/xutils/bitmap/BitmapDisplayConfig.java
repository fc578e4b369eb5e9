// Stand-in for xUtils 2 BitmapDisplayConfig (com.lidroid.xutils.bitmap): the images shown while
// loading and on failure, and whether to keep the full size.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig
{
	private Drawable loadingDrawable;

	private Drawable loadFailedDrawable;

	private boolean showOriginal;

	public Drawable getLoadingDrawable()
	{
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable)
	{
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable()
	{
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable)
	{
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public boolean isShowOriginal()
	{
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal)
	{
		this.showOriginal = showOriginal;
	}
}
