package com.bradavo.mall.constants;

/**
 * 说明:全局常量
 */
public class Constants {

	/** 购物车商品数量 */
	public static int shopcar_number = 0;

}
