// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service: it pays nothing and
// answers unpaid (resultStatus 6001, cancelled). Only a test's own call (setTestResultStatus, e.g.
// "9000") sets another answer; on "9000" it first tells the order's notify_url that the trade was
// paid, as Alipay's server tells the shop.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		if ("9000".equals(status))
		{
			notifyPaid(orderInfo);
		}
		return "resultStatus={" + status + "};memo={};result={"
				+ ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
	}

	private static String field(String orderInfo, String name)
	{
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}

	private static void notifyPaid(String orderInfo)
	{
		try
		{
			String no = field(orderInfo, "out_trade_no");
			String body = "out_trade_no=" + URLEncoder.encode(no, "UTF-8") + "&total_fee="
					+ URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS&trade_no=" + System.currentTimeMillis();
			HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			c.getResponseCode();
			c.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
