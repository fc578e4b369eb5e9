/*
 * Serializable holder for one delivery option of a goods item. id and goodId can be set but not
 * read back here, while postage, isAdd and type have both a getter and a setter.
 */
package com.bradavo.mall.model;

import java.io.Serializable;

/**
 * 配送方式：type 1 到店自提，2 免费送货，3 同城快递
 */
public class DeliveryMethod implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String goodId;
	/** 邮费 */
	private String postage;
	private String isAdd;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
