/*
 * Wraps the shopping cart's goods list on top of BaseAPPMode, with a toString that prints the list
 * through each item's own toString.
 */
package com.bradavo.mall.model.order;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;

/**
 * @描述  购物车列表
 */

public class ItemShoppingCar extends BaseAPPMode {


    private ArrayList<ItemShoppingCarGoods> cart_list;

    public ArrayList<ItemShoppingCarGoods> getCart_list() {
        return cart_list;
    }

    public void setCart_list(ArrayList<ItemShoppingCarGoods> cart_list) {
        this.cart_list = cart_list;
    }

    @Override
    public String toString() {
        return "ItemShoppingCar [cart_list=" + cart_list + "]";
    }

}
