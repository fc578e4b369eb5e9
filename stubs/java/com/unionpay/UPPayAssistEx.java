// Stand-in for the UnionPay UPPay plug-in's UPPayAssistEx (com.unionpay), a payment service: the
// plug-in is not installed, so startPay pays nothing (PLUGIN_NOT_FOUND). Only a test's own call
// (setTestPluginInstalled) installs it; then startPay starts the plug-in's screen for result
// (request 10) with the serial number, and the test answers it ("pay_result").
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx
{
	public static final int PLUGIN_VALID = 0;

	public static final int PLUGIN_NOT_FOUND = -1;

	private static boolean sPluginInstalled;

	public static void setTestPluginInstalled(boolean installed)
	{
		sPluginInstalled = installed;
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode)
	{
		if (!sPluginInstalled)
		{
			return PLUGIN_NOT_FOUND;
		}
		activity.startActivityForResult(new Intent("com.unionpay.uppay.PayActivity").putExtra("tn", tn)
				.putExtra("mode", mode), 10);
		return PLUGIN_VALID;
	}
}
