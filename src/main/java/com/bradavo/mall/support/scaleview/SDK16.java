/*
 * Wraps View.postOnAnimation so a Runnable runs on the next animation frame on API 16 and later.
 */
package com.bradavo.mall.support.scaleview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View target, Runnable r) {
		target.postOnAnimation(r);
	}
}
