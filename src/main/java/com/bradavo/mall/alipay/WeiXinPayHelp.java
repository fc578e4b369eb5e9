/*
 * Turns the server's prepay reply into a WeChat PayReq and sends it through one shared IWXAPI.
 * That IWXAPI is created on first use and registered with Constant.API_KEY. weiXinPay reads
 * msg.obj as the reply Map. If the Map is missing, it shows a network error; if resultcode is not
 * "1", it shows the server's info text and makes no payment request.
 */
package com.bradavo.mall.alipay;

import android.content.Context;
import android.os.Message;

import com.bradavo.mall.config.Constant;
import com.bradavo.mall.util.Tools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：服务器 orderspaytype 的回复（预支付参数）组成 PayReq 交给微信
 */
public class WeiXinPayHelp {

	private static WeiXinPayHelp sInstance;
	private IWXAPI mApi;

	private WeiXinPayHelp(Context context) {
		// The application context is used because this instance lives in a static field for the
		// rest of the process.
		mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constant.API_KEY);
		mApi.registerApp(Constant.API_KEY);
	}

	public static synchronized WeiXinPayHelp getsInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WeiXinPayHelp(context);
		}
		return sInstance;
	}

	public IWXAPI getWXAPI() {
		return mApi;
	}

	/** msg.obj 为 orderspaytype 的回复 */
	public static void weiXinPay(Message msg, Context context) {
		Map map = (Map) msg.obj;
		if (map == null || !"1".equals(Tools.obj2String(map.get("resultcode")))) {
			Tools.showMsg(context, map == null ? "由于网络原因 操作失败" : Tools.obj2String(map.get("info")));
			return;
		}
		// Every PayReq field is copied as a string from the nested data map. The key names must
		// match the ones the server sends.
		Map data = (Map) map.get("data");
		PayReq req = new PayReq();
		req.appId = Tools.obj2String(data.get("appid"));
		req.partnerId = Tools.obj2String(data.get("partnerid"));
		req.prepayId = Tools.obj2String(data.get("prepayid"));
		req.packageValue = Tools.obj2String(data.get("package"));
		req.nonceStr = Tools.obj2String(data.get("noncestr"));
		req.timeStamp = Tools.obj2String(data.get("timestamp"));
		req.sign = Tools.obj2String(data.get("sign"));
		getsInstance(context).getWXAPI().sendReq(req);
	}
}
