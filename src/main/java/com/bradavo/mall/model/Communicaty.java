/*
 * Serializable community-store record that accepts both field-name sets. The getters fall back
 * from one name to the other, so a store saved from server data and one saved from this class give
 * the same values.
 */
package com.bradavo.mall.model;

import java.io.Serializable;

/**
 * 社区店信息：保存在 savearea 中（JSON 按字段名读写）。
 * 服务器的店铺数据直接存入时带 community、ad 字段；本类存入时带 xiaoquId、address 字段。
 */
public class Communicaty implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 店铺id */
	private String id;
	/** 店铺名称 */
	private String name;
	/** 所在区域 */
	private String area;
	/** 小区id（服务器字段） */
	private String community;
	/** 小区id */
	private String xiaoquId;
	/** 社区id */
	private String communicatyId;
	/** 店铺地址（服务器字段） */
	private String ad;
	/** 店铺地址 */
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCommunity() {
		// getCommunity and getXiaoquId both return the first non-null of the two id fields,
		// checked in opposite order. For example, a server record with community "12" and no
		// xiaoquId returns "12" from both.
		return community != null ? community : xiaoquId;
	}

	public String getXiaoquId() {
		return xiaoquId != null ? xiaoquId : community;
	}

	public void setXiaoquId(String xiaoquId) {
		this.xiaoquId = xiaoquId;
	}

	public String getCommunicatyId() {
		return communicatyId;
	}

	public void setCommunicatyId(String communicatyId) {
		this.communicatyId = communicatyId;
	}

	public String getAddress() {
		return address != null ? address : ad;
	}

	/**
	 * Setting address leaves ad unchanged. The new value still wins, because getAddress checks
	 * address first.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
}
