/*
 * Pairs a numeric result code and info text with an UpdateInfo payload under data; fields start at
 * 0 and null until set.
 */
package com.bradavo.mall.model.user;

public class UpdateBase {
     private int resultcode;
     private String info;
     private UpdateInfo data;
	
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
	public UpdateInfo getData() {
		return data;
	}
	public void setData(UpdateInfo data) {
		this.data = data;
	}
}
