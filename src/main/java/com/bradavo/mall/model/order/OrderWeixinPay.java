/*
 * Read-only holder for the signed payment parameters returned for an order. There is one string
 * getter for each value.
 */
package com.bradavo.mall.model.order;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数
 */
public class OrderWeixinPay {

	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	/**
	 * The key "package" is a Java keyword and cannot be a field name, so Gson maps it onto
	 * packageValue.
	 */
	@SerializedName("package")
	private String packageValue;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getSign() {
		return sign;
	}

}
