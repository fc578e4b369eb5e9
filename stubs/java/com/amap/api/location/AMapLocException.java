// Stand-in for the AMap location SDK's AMapLocException (com.amap.api.location): error code 0, no error.
package com.amap.api.location;

public class AMapLocException extends Exception
{
	public int getErrorCode()
	{
		return 0;
	}
}
