/*
 * Animates a LinearLayout child's bottomMargin from its current value to a target, and reports
 * progress and completion through OnAnimationCallBack. The constructor takes the start and end
 * margins from the view's state at construction. applyTransformation then interpolates between
 * them on each frame, and pins the end value on the first frame that reaches the end.
 */
package com.bradavo.mall.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 通过动画,改变{@link View}的{@link LinearLayout.LayoutParams#bottomMargin}参数,
 * 同时监听动画执行的过程.
 */
public class TranslateUtils extends Animation {


	private boolean mIsVisibleAfter = false;
	/**
	 * Guards the final branch so the end callback and the visibility change run only on the first
	 * call with interpolatedTime at or past 1.
	 */
	private boolean mWasEndedAlready = false;
	private OnAnimationCallBack listner;
	public static interface OnAnimationCallBack {
		void onAnimationLoading();
		void onAnimationEnd();
	}

	private LinearLayout.LayoutParams mViewLayoutParams;
	private View mAnimatedView;
	private int mMarginStart, mMarginEnd;

	/**
	 * @param view 要执行动画的目标{@link View}.
	 * @param duration 动画执行的时间
	 */
	public TranslateUtils(View view, int duration) {
		
		setDuration(duration);
		
		mAnimatedView = view;
		// The cast requires the view to sit in a LinearLayout; a parent with other layout params
		// makes it throw ClassCastException.
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		
		// 判断view当前的bottomMargin是否为0,来决定是显示还是收回隐藏.
		mIsVisibleAfter = (mViewLayoutParams.bottomMargin == 0);

		mMarginStart = mViewLayoutParams.bottomMargin;
		// A start margin of 0 animates to minus the view's height, so a height of 120 goes from 0
		// to -120. Any other start margin animates back to 0. getHeight returns 0 until the view
		// has been laid out.
		mMarginEnd = (mMarginStart == 0 ? 0 - view.getHeight() : 0);

		view.setVisibility(View.VISIBLE);

	}
	
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		super.applyTransformation(interpolatedTime, transformation);
		if (interpolatedTime < 1.0f) {
			// Linear step on the interpolator's output: start 0, end -120 and time 0.25 give 0 +
			// (int)(-30) = -30.
			mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			
			if(listner!=null)
			{
				listner.onAnimationLoading();
			}
			
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			
			if(listner!=null)
			{
				listner.onAnimationEnd();
			}

			// A view that started at margin 0 ends GONE after reaching its end margin.
			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
	
	public void setOnAnimationCallBackListner(OnAnimationCallBack listner)
	{
		this.listner = listner;
	}
	
}
