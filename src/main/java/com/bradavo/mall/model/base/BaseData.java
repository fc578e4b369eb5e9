/*
 * Carries the numeric result code and message text for responses.
 */
package com.bradavo.mall.model.base;

/**
 * 外层:resultcode:返回码 <br>
 * info:返回信息 <br>
 */

public class BaseData {
	/**
	 * 返回码
	 */
	private int resultcode;
	/**
	 * Message text that accompanies the code.
	 */
	private String info;

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
}
