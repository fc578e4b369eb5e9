package com.bradavo.mall.widget.wheelview;

/**
 * 当滚轮移动时的监听接口
 * 
 */
public interface AbOnWheelScrollListener {
		
	/**
	 * 开始滚动
	 *
	 * @param wheel
	 *            滚轮
	 */
	void onScrollingStarted(AbWheelView wheel);
	
	/**
	 * 完成滚动
	 *
	 * @param wheel
	 *            滚轮
	 */
	void onScrollingFinished(AbWheelView wheel);
}
