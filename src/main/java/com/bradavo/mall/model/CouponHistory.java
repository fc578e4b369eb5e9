/*
 * Immutable pair with no setters, filled only through the constructor. CouponHistoryAdapter shows
 * tips next to orderNum on each row.
 */
package com.bradavo.mall.model;

import java.io.Serializable;

/**
 * 代金券关联的订单号，tips 为该组（待付款、待收货、退款、历史订单）的第一条标注的组名
 */
public class CouponHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String orderNum;
	private String tips;

	public CouponHistory(String orderNum, String tips) {
		this.orderNum = orderNum;
		this.tips = tips;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getTips() {
		return tips;
	}
}
