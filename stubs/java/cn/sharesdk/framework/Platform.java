// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): the platforms' apps (WeChat, QQ) are not
// installed, so share() sends nothing; it keeps the params in SHARED and tells the listener of the
// error on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Platform
{
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_WEBPAGE = 4;

	public static final List<ShareParams> SHARED = new ArrayList<ShareParams>();

	private final String mName;

	private PlatformActionListener mListener;

	Platform(String name)
	{
		mName = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		mListener = listener;
	}

	public void share(ShareParams params)
	{
		SHARED.add(params);
		final PlatformActionListener listener = mListener;
		if (listener != null)
		{
			new Handler(Looper.getMainLooper()).post(() -> listener.onError(Platform.this, ACTION_SHARE,
					new Throwable(mName + " client is not installed")));
		}
	}

	public static class ShareParams
	{
		public String title;

		public String text;

		public String url;

		public int shareType;

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setTitleUrl(String titleUrl)
		{
			this.url = titleUrl;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public void setShareType(int shareType)
		{
			this.shareType = shareType;
		}
	}
}
