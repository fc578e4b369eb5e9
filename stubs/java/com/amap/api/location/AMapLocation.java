// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a fix with its city and
// address; error code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location
{
	private String mCity;

	private String mAddress;

	private final AMapLocException mException = new AMapLocException();

	public AMapLocation(String provider)
	{
		super(provider);
	}

	public AMapLocException getAMapException()
	{
		return mException;
	}

	public String getCity()
	{
		return mCity;
	}

	public void setCity(String city)
	{
		mCity = city;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress(String address)
	{
		mAddress = address;
	}
}
