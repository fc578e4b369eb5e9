/*
 * Read-only holder for the notify_url value of a payment reply.
 */
package com.bradavo.mall.model.order;

/**
 * 支付宝支付参数
 */
public class OrderAliPay {

	private String notify_url;

	public String getNotify_url() {
		return notify_url;
	}

}
