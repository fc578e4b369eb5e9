/*
 * Read-only holder for one row of the user's parcel list. It keeps every value, including id, tel
 * and address, as a string exposed through a getter with no setter.
 */
package com.bradavo.mall.model.express;

/**
 * 我的快递列表中的一条
 */
public class ExpressListObject {

	private String id;
	/** 快递单号 */
	private String num;
	/** 状态 */
	private String state;
	/** 收件人 */
	private String name;
	private String tel;
	private String address;
	/** 快递公司 */
	private String companyname;

	public String getId() {
		return id;
	}

	public String getNum() {
		return num;
	}

	public String getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getCompanyname() {
		return companyname;
	}
}
