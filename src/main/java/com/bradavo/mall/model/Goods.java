/*
 * Holds one product's data as a mutable, serializable bean: identity, name, quantity, price,
 * images, shop and community details, stock and labels. Each field is set and read through plain
 * accessors, with no validation or defaults. Several accessors use names other than their fields:
 * getId for goodsID, getName for goodsname, getAmount for number and setPicPath for picPathList.
 * Callers therefore address those properties by the accessor names.
 */
package com.bradavo.mall.model;

import java.io.Serializable;
import java.util.List;

/****
 * 商品的信息类
 *
 */
public class Goods implements Serializable{
	
	/**
	 * Every non-transient field, including the list elements and the free object, must itself be
	 * serializable, or writing a Goods fails.
	 */
	private static final long serialVersionUID = 1L;
	/** 商品id*/
	private String goodsID;
	/** 商品名称 */
	private String goodsname;
	/** 购买数量 */
	private String number;
	/** 商品价格　*/
	private double price;
	/** 商品参数*/
	private String goodsArgs;
	/** 商品图片*/
	private List<String> picPathList;
	/** 商品店铺所在地址 */
	private String businessAddress;
	/** 商品简介 */
	private String goodsInfo;
	
	/** 商品缩略图*/
	private String mthumbimg;
	
	/** 商品规格*/
	private String norm;
	
	/** 当前时间点*/
	private long nowTime;
	
	/**配送方式*/
	private List<DeliveryMethod> deliveryList;
	
	/** 商家id*/
	private String supplierID;
	/**业务类型*/
	private String clazz;
	
	/**
	 * Has accessors but is not included in toString.
	 */
	private String goodsType;
	
	/** 社区id*/
	private String communityId;
	/** 社区name*/
	private String communityName;
	/** 库存**/
	private String stock;
	
	/**
	 * Typed as Object, so it accepts any value; callers of getFree must check or cast the result
	 * themselves.
	 */
	private Object free;
	
	/**
	 * Set independently of communityId, and nothing here keeps the two in step.
	 */
	private String xiaoquId;
	
	/** 支持社区配送时间**/
	private long expireTime;
	
	/**虚拟商品特有属性*/
	private String virtualComm;
	
	/**最新商品标签描述**/
	private String NewsLable;
	
	/**最新商品标签路径**/
	private String NewsLableUrl;
	
	public String getNewsLable() {
		return NewsLable;
	}

	public void setNewsLable(String newsLable) {
		NewsLable = newsLable;
	}

	public String getNewsLableUrl() {
		return NewsLableUrl;
	}

	public void setNewsLableUrl(String newsLableUrl) {
		NewsLableUrl = newsLableUrl;
	}

	public String getVirtualComm() {
		return virtualComm;
	}

	public void setVirtualComm(String virtualComm) {
		this.virtualComm = virtualComm;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getXiaoquId() {
		return xiaoquId;
	}

	public void setXiaoquId(String xiaoquId) {
		this.xiaoquId = xiaoquId;
	}

	public Object getFree() {
		return free;
	}

	public void setFree(Object free) {
		this.free = free;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public long getNowTime() {
		return nowTime;
	}

	public void setNowTime(long nowTime) {
		this.nowTime = nowTime;
	}

	public String getNorm() {
		return norm;
	}

	public void setNorm(String norm) {
		this.norm = norm;
	}

	/**
	 * Exposes goodsID under the property name id; setId writes the same field.
	 */
	public String getId() {
		return goodsID;
	}

	public void setId(String goodsID) {
		this.goodsID = goodsID;
	}

	public String getName() {
		return goodsname;
	}

	public void setName(String goodsname) {
		this.goodsname = goodsname;
	}

	/**
	 * Returns the purchase quantity as the raw string held in number. It is never parsed, so an
	 * empty or non-numeric value passes through unchanged.
	 */
	public String getAmount() {
		return number;
	}

	public void setAmount(String number) {
		this.number = number;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getGoodsArgs() {
		return goodsArgs;
	}

	public void setGoodsArgs(String goodsArgs) {
		this.goodsArgs = goodsArgs;
	}

	@Override
	public String toString() {
		// Lists the identity, pricing, image, address and community id fields. It leaves out
		// goodsType, communityName, stock, free, xiaoquId, expireTime, virtualComm and the two
		// label fields.
		return "Goods [id=" + goodsID + ", name=" + goodsname + ", amount="
				+ number + ", price=" + price
				+ ", goodsArgs=" + goodsArgs + ", picPathList=" + picPathList
				+ ", businessAddress=" + businessAddress + ", goodsInfo="
				+ goodsInfo  + ", mthumbimg=" + mthumbimg + ", norm="
				+ norm + ", nowTime=" + nowTime + ", deliveryList="
				+ deliveryList + ", communityId=" + communityId
				+ ", supplierID=" + supplierID + ", clazz=" + clazz + "]";
	}

	public List<String> getPicPathList() {
		return picPathList;
	}

	/**
	 * Takes an Object and casts it unchecked. A non-List argument throws ClassCastException here,
	 * and null is stored as is. A List with non-String elements is stored and only fails later,
	 * when an element is read as a String.
	 */
	public void setPicPath(Object picPathList) {
		this.picPathList = (List<String>) picPathList;
	}

	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	public String getMthumbimg() {
		return mthumbimg;
	}

	public void setMthumbimg(String mthumbimg) {
		this.mthumbimg = mthumbimg;
	}

	public List<DeliveryMethod> getDeliveryList() {
		return deliveryList;
	}

	public void setDeliveryList(List<DeliveryMethod> deliveryList) {
		this.deliveryList = deliveryList;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
}
