/*
 * Response model for product categories: it adds a type_list of CategoryProject entries to the
 * fields inherited from BaseAPPMode.
 */
package com.bradavo.mall.model.category;

import com.bradavo.mall.model.base.BaseAPPMode;

import java.util.ArrayList;

/**
 * 商品分类
 */
public class CategoryData extends BaseAPPMode {
	private ArrayList<CategoryProject> type_list;

	public ArrayList<CategoryProject> getType_list() {
		return type_list;
	}

	public void setType_list(ArrayList<CategoryProject> type_list) {
		this.type_list = type_list;
	}
}
