/*
 * Response model for vouchers, extending BaseAPPMode with two list shapes: voucher_list of
 * CouponListProject and list of CouponListObject. It also carries used and unused counts, which
 * are held as strings, so callers must parse them. Only voucher_list has a setter; the other three
 * have getters only.
 */
package com.bradavo.mall.model.coupon;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;

public class CouponListData extends BaseAPPMode{
	
	private ArrayList<CouponListProject> voucher_list;

	/** 代金券列表（我的卡券、可使用代金券） */
	private ArrayList<CouponListObject> list;
	/** 已使用数量 */
	private String userows;
	/** 未使用数量 */
	private String nouserows;

	public ArrayList<CouponListProject> getVoucher_list() {
		return voucher_list;
	}

	public void setVoucher_list(ArrayList<CouponListProject> voucher_list) {
		this.voucher_list = voucher_list;
	}

	public ArrayList<CouponListObject> getList() {
		return list;
	}

	public String getUserows() {
		return userows;
	}

	public String getNouserows() {
		return nouserows;
	}

}
