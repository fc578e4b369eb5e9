package com.bradavo.mall.model.base;

/**
 * 商城接口外层:resultcode:返回码(1成功) <br>
 * info:返回信息 <br>
 * count:购物车数量 <br>
 */
public class BaseAPPMode extends BaseData {

	private String count;

	public String getCount() {
		return count;
	}

}
