/*
 * Sends one Alipay payment for the order fields given to the constructor. exec builds the order
 * string, passes it to the SDK's PayTask on a new thread, and posts the raw result string to the
 * caller's Handler under the caller's what code. Result can then turn that string into a status
 * message.
 */
package com.bradavo.mall.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：按订单参数组成订单串交给支付宝，支付结果串（见 Result）发给 handler
 */
public class AliPayHelp {

	private Activity mActivity;
	private String mOutTradeNo;
	private String mSubject;
	private String mBody;
	private String mTotalFee;
	private String mNotifyUrl;

	public AliPayHelp(Activity activity, String outTradeNo, String subject, String body, String totalFee,
			String notifyUrl) {
		mActivity = activity;
		mOutTradeNo = outTradeNo;
		mSubject = subject;
		mBody = body;
		mTotalFee = totalFee;
		mNotifyUrl = notifyUrl;
	}

	private String getOrderInfo() {
		// Each value is wrapped in double quotes and the pairs are joined with &. The service,
		// payment_type and charset entries are fixed and do not come from the constructor.
		return "out_trade_no=\"" + mOutTradeNo + "\"&subject=\"" + mSubject + "\"&body=\"" + mBody
				+ "\"&total_fee=\"" + mTotalFee + "\"&notify_url=\"" + mNotifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/** 在后台线程中调起支付，结果串以 what 发回 */
	public void exec(final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The SDK call waits for the payment to finish, so it runs on this worker thread
				// and not on the UI thread.
				String result = new PayTask(mActivity).pay(getOrderInfo());
				// obj is the raw result string exactly as the SDK returned it; the message is
				// handled on the Handler's own thread.
				Message.obtain(handler, what, result).sendToTarget();
			}
		}).start();
	}
}
