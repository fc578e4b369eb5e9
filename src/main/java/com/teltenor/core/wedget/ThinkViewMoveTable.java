/*
 * Slides the child tagged "move" onto a chosen view: move sizes it to that view, sets its top
 * margin from the view's position, then animates its horizontal offset over 400 ms.
 */
package com.teltenor.core.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 通过动画将标记为 "move" 的 view 移动到选中的 view 位置
 */
public class ThinkViewMoveTable extends RelativeLayout {

	private static final String TAG = ThinkViewMoveTable.class.getName();
	private Context mContext;
	private int markid = -1;

	public ThinkViewMoveTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 功能：移动一个view
	 * 
	 * @param child 目标 view
	 */
	public void move(View child) {
		View move = this.findViewWithTag("move");
		final int w = child.getWidth();
		final int h = child.getHeight();
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(w,
				h);
		// The chosen view's parent must be a LinearLayout, whose offset is added so the position
		// is relative to this layout; only the horizontal move is animated, while the vertical one
		// applies at once through the margin.
		layout.topMargin = ((LinearLayout) child.getParent()).getTop()
				+ child.getTop();
		layout.bottomMargin = child.getBottom();
		move.setLayoutParams(layout);
		final int l = ((LinearLayout) child.getParent()).getLeft()
				+ child.getLeft();
		ViewPropertyAnimator.animate(move).setDuration(400)
				.translationX(l);
	}
}
