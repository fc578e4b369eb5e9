/*
 * Implements the view effect contract with empty methods, so applying it changes nothing.
 */
package com.teltenor.core.effect.view;

import android.view.View;

/**
 * 螺旋
 */
public class ThinkViewHelix implements ThinkViewEffect {

	public ThinkViewHelix() {
	}

	@Override
	public void setupAnimation(View v) {
	}

	@Override
	public void initView(View v) {
	}
}
