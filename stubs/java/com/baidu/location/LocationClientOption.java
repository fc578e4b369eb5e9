// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the options the
// code sets; the stand-in device locates the same way whatever they are.
package com.baidu.location;

public class LocationClientOption
{
	public void setOpenGps(boolean openGps)
	{
	}

	public void setAddrType(String addrType)
	{
	}

	public void setCoorType(String coorType)
	{
	}

	public void disableCache(boolean disable)
	{
	}

	public void setPriority(int priority)
	{
	}

	public void setPoiNumber(int number)
	{
	}

	public void setPoiDistance(float distance)
	{
	}

	public void setPoiExtraInfo(boolean extraInfo)
	{
	}
}
