package com.bradavo.mall.widget.wheelview;

/**
 * 滚轮滚动回调接口
 * 
 */
public interface AbOnWheelChangedListener {

	/**
	 * 回调
	 *
	 * @param wheel
	 *            滚轮
	 * @param oldValue
	 *            旧的值
	 * @param newValue
	 *            新的值
	 */
	void onChanged(AbWheelView wheel, int oldValue, int newValue);
}
