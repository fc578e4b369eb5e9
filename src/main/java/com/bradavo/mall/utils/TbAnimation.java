/*
 * Moves a view along a quadratic Bezier curve from a start point to an end point over one second
 * while rotating and scaling it, then hides the view and notifies an optional listener. Each
 * startAnimation overload builds a ValueAnimator over MyPoint values with BezierEvaluator, and
 * init attaches listeners and starts it. Overloads without an end point aim at the bottom centre
 * of the screen, 100 dp up. The shared isFinish flag lets a new animation start only after the
 * previous one has ended, and the context must be an Activity because it is cast for screen size.
 */
package com.bradavo.mall.utils;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * 类、接口、枚举说明: 坐标动画
 */
public class TbAnimation {

	private ValueAnimator valueAnimator;
	private Context context;
	/**
	 * True while no animation is running; init sets it false on start and the end callback sets it
	 * back.
	 */
	private boolean isFinish = true;
	private AnimationListener listener;

	public interface AnimationListener {
		public void onAnimationEnd();
	}

	public void setAnimationListener(AnimationListener listener) {
		this.listener = listener;
	}

	public boolean getIsAnimationFinish() {
		return isFinish;
	}

	public TbAnimation(Context context) {
		this.context = context;
	}

	/***
	 * 添加购物车动画执行
	 * 
	 * @param 目标对象
	 * @param 控件初始坐标
	 */
	public void startAnimation(View target, int startX, int startY) {
		valueAnimator = new ValueAnimator();
		// The end x centres the view horizontally with integer math, e.g. (1080 / 2) - (60 / 2) =
		// 510 on a 1080 px screen; the end y puts the view's centre 100 dp above the bottom edge.
		valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(startX,
				startY), new MyPoint(startX, startY), new MyPoint(TUtils
				.getScreenWidth((Activity) context)
				/ 2
				- target.getWidth()
				/ 2,
				TUtils.getScreenHeight((Activity) context)
						- target.getHeight() / 2
						- TUtils.dipTopx(context, 100)));
		init(target);
	}

	public void startAnimation(View target, int startX, int startY,
			AnimationListener listener) {
		// The listener is stored on the field, so later overloads called without a listener still
		// notify the last one set.
		this.listener = listener;
		valueAnimator = new ValueAnimator();
		valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(startX,
				startY), new MyPoint(startX, startY), new MyPoint(TUtils
				.getScreenWidth((Activity) context)
				/ 2
				- target.getWidth()
				/ 2,
				TUtils.getScreenHeight((Activity) context)
						- target.getHeight() / 2
						- TUtils.dipTopx(context, 100)));
		init(target);
	}

	/***
	 * 添加购物车动画执行
	 * 
	 * @param 目标对象
	 * @param 初始坐标
	 * @param 目标坐标
	 */
	public void startAnimation(View target, int startX, int startY, int endX,
			int endY) {
		valueAnimator = new ValueAnimator();
		valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(startX,
				startY), new MyPoint(startX, startY), new MyPoint(endX, endY));
		init(target);
	}

	public void startAnimation(View target, int startX, int startY, int endX,
			int endY, AnimationListener listener) {
		this.listener = listener;
		valueAnimator = new ValueAnimator();
		valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(startX,
				startY), new MyPoint(startX, startY), new MyPoint(endX, endY));
		init(target);
	}

	/***
	 * 初始化动画
	 * 
	 * @param 目标对象
	 */
	private void init(final View target) {
		valueAnimator.setDuration(1000);
		valueAnimator.setTarget(target);

		// A call made while an animation is still running does not start its new animator.
		if (isFinish) {
			valueAnimator.start();
			isFinish = false;
		}
		// The view is made visible 50 ms after the call, even when no new animation was started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				target.setVisibility(View.VISIBLE);
			}
		}, 50);

		// Each frame copies the evaluated position, rotation and scale onto the view.
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						MyPoint evaluatedValue = (MyPoint) anim
								.getAnimatedValue();
						target.setX(evaluatedValue.x);
						target.setY(evaluatedValue.y);
						target.setRotation(evaluatedValue.angle);
						target.setScaleX(evaluatedValue.scaleX);
						target.setScaleY(evaluatedValue.scaleY);
					}
				});

		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd();
				}
				// The view is hidden when the animation ends, so every run starts and finishes
				// with it not shown.
				isFinish = true;
				target.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Start and end points carry only x and y; angle and scale are filled in by the evaluator for
	 * each frame.
	 */
	private class MyPoint {
		/** 图片X坐标 **/
		private float x;
		/** 图片Y坐标 **/
		private float y;
		/** 图片旋转角度 **/
		private float angle;
		/** 图片缩放比例 **/
		private float scaleX;
		private float scaleY;

		public MyPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public MyPoint() {
		}
	}

	private class BezierEvaluator implements TypeEvaluator<MyPoint> {

		private int startX;
		private int startY;

		public BezierEvaluator(int startX, int startY) {
			this.startX = startX;
			this.startY = startY;
		}

		@Override
		public MyPoint evaluate(float fraction, MyPoint startValue,
				MyPoint endValue) {
			// Evaluates B(t) = (1-t)^2 P0 + 2t(1-t) P1 + t^2 P2, where the control point P1 sits
			// 50 dp left of screen centre and 300 dp above startY, which bends the path upward
			// before it falls to the end.
			float t = fraction;
			float oneMinusT = 1.0f - t;
			MyPoint point = new MyPoint();

			MyPoint p0 = startValue;

			MyPoint p1 = new MyPoint();
			p1.x = (TUtils.getScreenWidth((Activity) context) / 2)
					- TUtils.dipTopx(context, 50);
			p1.y = startY - TUtils.dipTopx(context, 300);
			MyPoint p2 = endValue;
			point.x = oneMinusT * oneMinusT * p0.x + 2 * t * oneMinusT * p1.x
					+ t * t * p2.x;
			point.y = oneMinusT * oneMinusT * p0.y + 2 * t * oneMinusT * p1.y
					+ t * t * p2.y;

			// -4x^2+3x+1
			float scale = -4 * t * t + 3 * t + 1;
			point.scaleX = scale;
			point.scaleY = scale;
			double angle = 360d * 0.8 * t;
			point.angle = (float) angle;
			return point;
		}
	}
}
