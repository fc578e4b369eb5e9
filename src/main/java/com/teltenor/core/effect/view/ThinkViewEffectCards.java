/*
 * Spins a view one full turn about its vertical axis in 300 milliseconds with an
 * accelerate-decelerate curve. The rotation is relative, so the view ends at its starting angle;
 * initView prepares nothing.
 */
package com.teltenor.core.effect.view;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.view.ViewPropertyAnimator;

public class ThinkViewEffectCards implements ThinkViewEffect {

	public static final int DURATION = 300;
	private static final int INITIAL_ROTATION_ANGLE = 360;

	@Override
	public void setupAnimation(View v) {
		ViewPropertyAnimator animator = ViewPropertyAnimator.animate(v)
				.setDuration(DURATION)
				.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.rotationYBy(-INITIAL_ROTATION_ANGLE);
		animator.start();
	}

	@Override
	public void initView(View v) {
	}

}
