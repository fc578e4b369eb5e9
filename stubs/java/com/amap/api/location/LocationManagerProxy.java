// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location), a device: it has
// no fix until a test sets one (setTestLocation); then each request tells the listener once, on the
// main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy
{
	private static AMapLocation sFix;

	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	public static void setTestLocation(AMapLocation fix)
	{
		sFix = fix;
	}

	public static LocationManagerProxy getInstance(Context context)
	{
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener)
	{
		mListeners.add(listener);
		final AMapLocation fix = sFix;
		if (fix != null)
		{
			new Handler(Looper.getMainLooper()).post(() -> {
				if (mListeners.contains(listener))
				{
					listener.onLocationChanged(fix);
				}
			});
		}
	}

	public void setGpsEnable(boolean enable)
	{
	}

	public void removeUpdates(AMapLocationListener listener)
	{
		mListeners.remove(listener);
	}

	public void destory()
	{
		mListeners.clear();
	}
}
