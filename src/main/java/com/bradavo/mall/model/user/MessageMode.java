/*
 * Read-only holder for a system message, made of a title, url and dateline string, each with a
 * lowercase getter.
 */
package com.bradavo.mall.model.user;

/**
 * 系统消息
 */
public class MessageMode {

	private String title;
	private String url;
	private String dateline;

	public String gettitle() {
		return title;
	}

	public String geturl() {
		return url;
	}

	public String getdateline() {
		return dateline;
	}

}
