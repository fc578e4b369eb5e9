/*
 * Generic reply whose list holds elements of type T. It adds only that field to BaseData.
 */
package com.bradavo.mall.model.base;

import java.util.List;

/**
 * 外层:resultcode:返回码，info:返回信息，list:数据列表
 */
public class BaseData2<T> extends BaseData {

	private List<T> list;

	public List<T> getList() {
		return list;
	}
}
