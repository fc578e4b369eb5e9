// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), a device: it has no fix
// until a test sets one (setTestLocation); then start() and requestLocation() of a started client
// tell the registered listeners, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private static BDLocation sFix;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private boolean mStarted;

	public static void setTestLocation(BDLocation fix)
	{
		sFix = fix;
	}

	public LocationClient(Context context)
	{
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
	}

	public void start()
	{
		mStarted = true;
		report();
	}

	public void stop()
	{
		mStarted = false;
	}

	public boolean isStarted()
	{
		return mStarted;
	}

	// 0: request made; 1: the client is not started
	public int requestLocation()
	{
		if (!mStarted)
		{
			return 1;
		}
		report();
		return 0;
	}

	private void report()
	{
		final BDLocation fix = sFix;
		if (fix != null)
		{
			new Handler(Looper.getMainLooper()).post(() -> {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
				{
					listener.onReceiveLocation(fix);
				}
			});
		}
	}
}
