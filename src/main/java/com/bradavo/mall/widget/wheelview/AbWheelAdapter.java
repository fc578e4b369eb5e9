package com.bradavo.mall.widget.wheelview;

/**
 * Wheel adapter.
 */
public interface AbWheelAdapter {

	/**
	 * 获取项目
	 * @param index 项目索引
	 * @return string值
	 */
	String getItem(int index);

	/**
	 * 获取项目数
	 * @return 项目数
	 */
	int getItemsCount();
	
	/**
	 * 获取最大长度
	 * @return 最大字符长度
	 */
	int getMaximumLength();
}
