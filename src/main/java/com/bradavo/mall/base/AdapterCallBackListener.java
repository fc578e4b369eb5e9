/*
 * Callback a list adapter uses to report a click on a view inside one of its rows.
 */
package com.bradavo.mall.base;

/**
 * 列表行内操作回调：viewId 为点击的控件，position 为行号
 */
public interface AdapterCallBackListener {

	void adapterCallBack(int viewId, int position);
}
