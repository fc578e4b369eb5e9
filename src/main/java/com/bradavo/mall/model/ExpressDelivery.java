/*
 * Serializable holder for one parcel: recipient name and phone, company name, address, number,
 * date and state code. id, stateString and rtimes have setters only, so this class gives no way to
 * read them back.
 */
package com.bradavo.mall.model;

import java.io.Serializable;

/**
 * 快递信息：state 为 "2" 表示已领取
 */
public class ExpressDelivery implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String state;
	/**
	 * The text form of the state is kept apart from the state code, and only the code is readable.
	 */
	private String stateString;
	private String companyname;
	private String address;
	private String name;
	private String tel;
	private String num;
	private String date;
	private String rtimes;

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateString(String stateString) {
		this.stateString = stateString;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setRtimes(String rtimes) {
		this.rtimes = rtimes;
	}
}
