/*
 * Contract for single-view effects: prepare a view, then animate it.
 */
package com.teltenor.core.effect.view;

import android.view.View;

public interface ThinkViewEffect {

	public void initView(View item);

	/**
	 * 默认动画
	 */
	public void setupAnimation(View item);

}
