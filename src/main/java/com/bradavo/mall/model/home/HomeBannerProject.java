/*
 * Read-only holder for one home-page banner, recommendation or news item, made of path, url, oid
 * and title strings.
 */
package com.bradavo.mall.model.home;

/**
 * 首页广告、推荐、资讯
 */
public class HomeBannerProject {

	private String path;
	private String url;
	private String oid;
	private String title;

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public String getOid() {
		return oid;
	}

	public String getTitle() {
		return title;
	}

}
