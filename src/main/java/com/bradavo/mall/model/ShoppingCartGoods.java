/*
 * Adds a cart-entry id to Goods; everything else is inherited.
 */
package com.bradavo.mall.model;

/***
 * 购物车实体
 *
 */
public class ShoppingCartGoods extends Goods{

	/** 购物车商品id*/
	private String shoppingcartID;

	/**
	 * Exposes shoppingcartID under the property name shoppingGoodsId.
	 */
	public String getShoppingGoodsId() {
		return shoppingcartID;
	}

	public void setShoppingGoodsId(String shoppingcartID) {
		this.shoppingcartID = shoppingcartID;
	}

	@Override
	public String toString() {
		// Repeats many Goods values both through getters and through super.toString. It appends
		// the runtime class and hashCode, which is the identity hash because neither class here
		// overrides it.
		return "ShoppingCartGoods [shoppingGoodsId=" + shoppingcartID
				+ ", getCommunityId()=" + getCommunityId()
				+ ", getSupplierID()=" + getSupplierID() + ", getClazz()="
				+ getClazz() + ", getNowTime()=" + getNowTime()
				+ ", getNorm()=" + getNorm() + ", getId()=" + getId()
				+ ", getName()=" + getName() + ", getAmount()=" + getAmount()
				+ ", getPrice()=" + getPrice() + ", getGoodsArgs()="
				+ getGoodsArgs() + ", toString()=" + super.toString()
				+ ", getPicPathList()=" + getPicPathList()
				+ ", getBusinessAddress()=" + getBusinessAddress()
				+ ", getGoodsInfo()=" + getGoodsInfo() + ", getMthumbimg()="
				+ getMthumbimg() + ", getDeliveryList()=" + getDeliveryList()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ "]";
	}
}
