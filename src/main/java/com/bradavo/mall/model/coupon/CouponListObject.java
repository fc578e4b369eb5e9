/*
 * Read-only voucher record with getters only. The denomination, the dates and the codes all stay
 * as strings, exactly as received.
 */
package com.bradavo.mall.model.coupon;

/**
 * 代金券：state "3" 失效、"4" 已使用、"5" 已过期、"6" 已完成；
 * nopay、nosend、refund、history 为使用过该券的订单号（按订单状态分组）
 */
public class CouponListObject {

	/** 面额 */
	private String denomination;
	private String vouchername;
	private String code;
	private String starttime;
	private String endtime;
	/** 背景色 #RRGGBB */
	private String bgcolor;
	/**
	 * state is a string code, so compare it with string values such as "3", not with numbers.
	 */
	private String state;
	private String ordernum;
	private String orderid;
	/**
	 * These four arrays stay null unless they are filled. Each element is one order number, and
	 * CouponHistory rows are built from these values.
	 */
	private String[] nopay;
	private String[] nosend;
	private String[] refund;
	private String[] history;

	public String getDenomination() {
		return denomination;
	}

	public String getVouchername() {
		return vouchername;
	}

	public String getCode() {
		return code;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public String getState() {
		return state;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public String getOrderid() {
		return orderid;
	}

	public String[] getNopay() {
		return nopay;
	}

	public String[] getNosend() {
		return nosend;
	}

	public String[] getRefund() {
		return refund;
	}

	public String[] getHistory() {
		return history;
	}
}
