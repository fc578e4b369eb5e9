// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): a fix (type 61 = GPS,
// 161 = network).
package com.baidu.location;

public class BDLocation
{
	private final double mLatitude;

	private final double mLongitude;

	private final int mLocType;

	public BDLocation(double latitude, double longitude, int locType)
	{
		mLatitude = latitude;
		mLongitude = longitude;
		mLocType = locType;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public int getLocType()
	{
		return mLocType;
	}
}
