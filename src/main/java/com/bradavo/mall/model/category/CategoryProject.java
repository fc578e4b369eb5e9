/*
 * Read-only category record with id, typename and path. With no setters, it is filled by
 * deserialization.
 */
package com.bradavo.mall.model.category;

/**
 * 商品分类
 */
public class CategoryProject {

	private String id;
	private String typename;
	private String path;

	public String getId() {
		return id;
	}

	public String getTypename() {
		return typename;
	}

	public String getPath() {
		return path;
	}

}
