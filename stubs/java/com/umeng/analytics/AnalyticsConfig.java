// Stand-in for Umeng Analytics' AnalyticsConfig (com.umeng.analytics): keeps the setting; sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig
{
	public static boolean encrypt;

	public static void enableEncrypt(boolean enable)
	{
		encrypt = enable;
	}
}
