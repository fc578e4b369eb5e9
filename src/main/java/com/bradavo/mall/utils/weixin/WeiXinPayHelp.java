/*
 * Holds one process-wide WeChat API object and sends a payment request built from the prepay
 * fields the server returned; the payment result does not come back through this class.
 */
package com.bradavo.mall.utils.weixin;

import android.content.Context;

import com.bradavo.mall.model.order.OrderWeixinPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 说明:调起微信支付(参数由服务器下单返回)
 */
public class WeiXinPayHelp {

	private static WeiXinPayHelp sInstance;

	private IWXAPI api;

	private WeiXinPayHelp(Context context) {
		// The application context is used so the shared instance does not keep an Activity alive.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
	}

	public static WeiXinPayHelp getsInstance(Context context) {
		// The context of the first call creates the instance; contexts passed later are ignored.
		if (sInstance == null) {
			sInstance = new WeiXinPayHelp(context);
		}
		return sInstance;
	}

	public IWXAPI getWXAPI() {
		return api;
	}

	public void pay(OrderWeixinPay data) {
		// The app id from the order is registered before each request, so sendReq goes out under
		// the same id as the order.
		api.registerApp(data.getAppid());
		PayReq req = new PayReq();
		req.appId = data.getAppid();
		req.partnerId = data.getPartnerid();
		req.prepayId = data.getPrepayid();
		req.packageValue = data.getPackageValue();
		req.nonceStr = data.getNoncestr();
		req.timeStamp = data.getTimestamp();
		req.sign = data.getSign();
		api.sendReq(req);
	}
}
