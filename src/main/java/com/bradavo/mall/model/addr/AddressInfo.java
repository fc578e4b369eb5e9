/*
 * Reply wrapper whose data field holds a list of UserAddress, together with the BaseMode result
 * code, message and token.
 */
package com.bradavo.mall.model.addr;

import com.bradavo.mall.model.base.BaseMode;

import java.util.List;

/**
 * 收货地址列表
 */
public class AddressInfo extends BaseMode {

	private List<UserAddress> data;

	public List<UserAddress> getData() {
		return data;
	}

}
