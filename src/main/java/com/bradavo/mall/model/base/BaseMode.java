/*
 * Base for user-center replies. Its three fields have getters only, so they are filled by
 * deserialization, and subclasses add a data field.
 */
package com.bradavo.mall.model.base;

/**
 * 用户中心接口外层:resultcode:返回码("0"成功) <br>
 * desp:返回信息 <br>
 * token:登录凭证 <br>
 */
public class BaseMode {

	private String resultcode;
	private String desp;
	private String token;

	public String getResultcode() {
		return resultcode;
	}

	public String getDesp() {
		return desp;
	}

	public String getToken() {
		return token;
	}

}
