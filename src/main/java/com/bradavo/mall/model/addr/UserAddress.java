/*
 * Read-only address record with getters only, so its fields can only be filled by deserialization.
 * Province, area code and street address are separate strings, not one line.
 */
package com.bradavo.mall.model.addr;

import java.io.Serializable;

/**
 * 收货地址
 */
public class UserAddress implements Serializable {

	private String consignee;
	private String phone;
	private String province;
	/** 地区编码 */
	private String area;
	private String address;
	private String zip;
	/** "1"默认地址 */
	private String isDefault;
	private String addressId;

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getZip() {
		return zip;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getAddressId() {
		return addressId;
	}

}
