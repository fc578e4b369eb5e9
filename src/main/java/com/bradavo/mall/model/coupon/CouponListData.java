package com.bradavo.mall.model.coupon;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;

public class CouponListData extends BaseAPPMode{
	
	private ArrayList<CouponListProject> voucher_list;

	public ArrayList<CouponListProject> getVoucher_list() {
		return voucher_list;
	}

	public void setVoucher_list(ArrayList<CouponListProject> voucher_list) {
		this.voucher_list = voucher_list;
	}

}
