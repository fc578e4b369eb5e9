/*
 * Serializable holder for one saved delivery address, read and written as JSON by field name.
 * Every field has a getter and a setter except type, which can only be set.
 */
package com.bradavo.mall.model;

import java.io.Serializable;

/**
 * 收货地址：保存在 address_key 中（JSON 按字段名读写，字段名与服务器一致）
 */
public class AddresInfo implements Serializable {

	/**
	 * A fixed version id keeps serialized objects readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String tele;
	/**
	 * Names and ids come in pairs: area with areaid, and shequ with shequid. Keep each pair in
	 * sync when changing one of them.
	 */
	private String area;
	private String areaid;
	private String addrs;
	private String shequ;
	private String shequid;
	private String jiedao;
	/** 1 默认地址 */
	private String type;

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

	public String getTele() {
		return tele;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAddrs() {
		return addrs;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public String getShequ() {
		return shequ;
	}

	public void setShequ(String shequ) {
		this.shequ = shequ;
	}

	public String getShequid() {
		return shequid;
	}

	public void setShequid(String shequid) {
		this.shequid = shequid;
	}

	public String getJiedao() {
		return jiedao;
	}

	public void setJiedao(String jiedao) {
		this.jiedao = jiedao;
	}

	public void setType(String type) {
		this.type = type;
	}
}
