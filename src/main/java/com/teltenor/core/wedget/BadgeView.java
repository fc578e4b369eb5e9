/*
 * TextView badge drawn as a red rounded label over a target view. The first show() takes the
 * target out of its parent, puts a FrameLayout in the same slot with the same layout params, and
 * adds the target and then the badge to it; later calls only make the badge visible.
 * setBadgePosition must be called before that first show() to take effect.
 */
package com.teltenor.core.wedget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数量角标：show() 时把目标 view 放进一个 FrameLayout，角标叠在它的一角
 */
public class BadgeView extends TextView {

	/** 1 左上，2 右上，3 左下，4 右下，其他居中 */
	private static final int[] GRAVITY = { Gravity.CENTER, Gravity.TOP | Gravity.LEFT,
			Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };

	private View mTarget;
	/**
	 * Default 2 puts the badge at the top right.
	 */
	private int mPosition = 2;

	public BadgeView(Context context, AttributeSet attrs) {
		// No target here, so show() only changes visibility.
		super(context, attrs);
	}

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(20);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(6, 0, 6, 0);
		// Hidden until show().
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void show() {
		// getParent() == null means the badge is not attached yet, so the wrapping happens only
		// once; a target whose parent is not a ViewGroup is left alone.
		if (mTarget != null && getParent() == null && mTarget.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			int index = parent.indexOfChild(mTarget);
			ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
			parent.removeView(mTarget);
			FrameLayout container = new FrameLayout(getContext());
			// Same index and params, so the container takes the target's place in the layout.
			parent.addView(container, index, lp);
			container.addView(mTarget, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Positions outside 1 to 4 map to index 0, centered; e.g. 7 gives CENTER and 4 gives
			// bottom right.
			int gravity = GRAVITY[mPosition >= 1 && mPosition <= 4 ? mPosition : 0];
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		}
		setVisibility(View.VISIBLE);
	}
}
