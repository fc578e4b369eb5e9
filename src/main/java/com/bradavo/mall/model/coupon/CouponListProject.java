/*
 * Read-only coupon record. type and state are ints, while amounts and times stay as strings.
 */
package com.bradavo.mall.model.coupon;

/**
 * 优惠券
 */
public class CouponListProject {

	private String id;
	/** 1满减 2体验券 */
	private int type;
	/** 1待使用 2待领取 3已使用 4未到期 5已过期 */
	private int state;
	/**
	 * discount, discountmoney and minimoney are kept as text, so callers must parse them before
	 * doing arithmetic.
	 */
	private String discount;
	private String discountmoney;
	private String minimoney;
	private String starttime;
	private String endtime;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public String getDiscount() {
		return discount;
	}

	public String getDiscountmoney() {
		return discountmoney;
	}

	public String getMinimoney() {
		return minimoney;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

}
