/*
 * Gallery that turns every fling into a single step, like one D-pad press.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告图 Gallery：一次滑动只翻一张
 */
@SuppressWarnings("deprecation")
public class UGallery extends Gallery {

	public UGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right moves to the previous image and a fling to the left to the next;
		// returning true stops the normal multi-item fling.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
