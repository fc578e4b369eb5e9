/*
 * Immutable pair of doubles holding a cart's total price and the amount saved. Both are set only
 * through the constructor.
 */
package com.bradavo.mall.model.order;

/**
 * 购物车合计:总价与节省金额
 */
public class PriceShopCar {

	private double totalPrice;
	private double savePrice;

	public PriceShopCar(double totalPrice, double savePrice) {
		this.totalPrice = totalPrice;
		this.savePrice = savePrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public double getSavePrice() {
		return savePrice;
	}

}
