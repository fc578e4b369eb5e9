// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service: it pays nothing and
// answers unpaid (resultStatus 6001, cancelled). Only a test's own call (setTestResultStatus, e.g.
// "9000") sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	private static String sResultStatus = "6001";

	public static void setTestResultStatus(String resultStatus)
	{
		sResultStatus = resultStatus;
	}

	public PayTask(Activity activity)
	{
	}

	public String pay(String orderInfo)
	{
		String status = sResultStatus;
		return "resultStatus={" + status + "};memo={};result={"
				+ ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
	}
}
