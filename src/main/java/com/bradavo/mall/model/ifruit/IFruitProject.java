/*
 * Read-only holder for one guide article, made of a title, url, image path and publish time
 * string.
 */
package com.bradavo.mall.model.ifruit;

/**
 * 果果攻略文章
 */
public class IFruitProject {

	private String title;
	private String url;
	private String path;
	private String publishtime;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getPublishtime() {
		return publishtime;
	}

}
