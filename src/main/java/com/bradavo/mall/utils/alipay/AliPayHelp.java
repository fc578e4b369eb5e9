/*
 * Builds an Alipay order string from the order fields and runs the SDK payment on a new thread,
 * returning the raw result string through a caller-supplied Handler; PayResult can split that
 * string.
 */
package com.bradavo.mall.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 说明:调起支付宝支付,支付结果(原始字符串)经Handler返回
 */
public class AliPayHelp {

	private Activity activity;
	private String orderInfo;

	public AliPayHelp(Activity activity, String outTradeNo, String subject, String body,
			String totalFee, String notifyUrl) {
		this.activity = activity;
		// Each value is wrapped in double quotes and joined with &; service, payment type and
		// charset are fixed.
		this.orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\""
				+ body + "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/**
	 * 后台线程支付,结果以msg.what=what、msg.obj=结果字符串发给handler
	 */
	public void alippay(final Handler handler, final int what) {
		// PayTask.pay blocks until the payment flow ends, so it runs off the main thread, and the
		// Handler carries the result back to the thread that owns it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				Message msg = new Message();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
