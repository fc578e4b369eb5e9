/*
 * Read-only holder for update details. All four values are strings, so a version comparison needs
 * parsing first.
 */
package com.bradavo.mall.model.user;

/**
 * 版本更新信息:url 下载地址, version 最新版本号, forceupdate "1"强制更新, reason 更新说明
 */
public class UpdateInfo {

	private String url;
	private String version;
	private String forceupdate;
	private String reason;

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getForceupdate() {
		return forceupdate;
	}

	public String getReason() {
		return reason;
	}

}
