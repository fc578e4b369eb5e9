package com.bradavo.mall.model.user;

/**
 * 版本更新信息
 */
public class UpdateInfo {

	private String url;

	public String getUrl() {
		return url;
	}

}
