/*
 * Runs a UnionPay payment in three steps. getUppaySn asks the server for the transaction number
 * tn, which arrives on the caller's Handler. startApkUppay opens the UnionPay control with that
 * tn. UppayResult reads the control's returned Intent, shows a toast for the outcome, and on
 * success reports the payment through Config.paySuccess with the same tn and order numbers.
 */
package com.bradavo.mall.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.net.ThinkHttRunnable;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

/**
 * 银联支付：向服务器取流水号 tn（what 3015），调起银联控件，处理控件返回的 pay_result
 */
public class UppayHelp {

	/** 银联正式环境 */
	private static final String MODE = "00";

	public static void getUppaySn(String money, String orderTime, String orderNumber, Handler handler) {
		Map<String, String> m = new HashMap<String, String>(3);
		m.put("money", money);
		m.put("orderTime", orderTime);
		m.put("orderNumber", orderNumber);
		// The last argument, 2, is the result type that ListBaseActivity documents as a JSON Map,
		// so the Handler receives the parsed reply.
		new ThinkHttRunnable(Config.$URL + "index.php?m=mobile&c=Unionpay&a=serialNumber", m, 1, 2).exec(handler,
				3015);
	}

	public static void startApkUppay(Activity activity, String tn) {
		UPPayAssistEx.startPay(activity, null, null, tn, MODE);
	}

	/** 银联控件的返回：success / fail / cancel；成功时报告服务器（what 5022） */
	public static void UppayResult(Intent data, Activity activity, String tn, String orderNums, Handler handler) {
		// If the Intent has no extras or no pay_result, the method returns without a toast or a
		// server report.
		if (data.getExtras() == null || data.getExtras().getString("pay_result") == null) {
			return;
		}
		String result = data.getExtras().getString("pay_result");
		// Matching ignores case. A value other than the three known ones shows nothing.
		if (result.equalsIgnoreCase("success")) {
			Tools.showMsg(activity, "支付成功");
			Config.paySuccess(activity, Config.PAY_TYPE_YHK, orderNums, tn, handler);
		} else if (result.equalsIgnoreCase("fail")) {
			Tools.showMsg(activity, "支付失败");
		} else if (result.equalsIgnoreCase("cancel")) {
			Tools.showMsg(activity, "用户取消了支付");
		}
	}
}
