/*
 * Reply wrapper whose data field holds one UserAddress, together with the BaseMode result fields.
 */
package com.bradavo.mall.model.addr;

import com.bradavo.mall.model.base.BaseMode;

/**
 * 默认收货地址
 */
public class AddressDefaultInfo extends BaseMode {

	private UserAddress data;

	public UserAddress getData() {
		return data;
	}

}
