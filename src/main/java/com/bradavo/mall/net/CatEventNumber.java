/*
 * Event that carries a cart quantity in its public number field, set when it is constructed.
 */
package com.bradavo.mall.net;

import com.teltenor.event.BaseEvent;

/**
 * 购物车商品数量变化
 */
public class CatEventNumber extends BaseEvent {

	public int number;

	public CatEventNumber(int number) {
		this.number = number;
	}
}
