/*
 * Fades a list item in: initView makes the item fully transparent, and setupAnimation sets the
 * animator to reach full opacity over 600 × 5 = 3000 milliseconds.
 */
package com.teltenor.core.effect;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ThinkEffectFade implements ThinkEffect {

    private static final int DURATION_MULTIPLIER = 5;

    public static final int DURATION = 600;
    public static final int TRANSPARENT = 0;
    public static final int OPAQUE = 255;

    @Override
    public void initView(View item, int position, int scrollDirection) {
        // Alpha here is on a 0 to 1 scale, so 0 hides the view completely.
        ViewHelper.setAlpha(item, TRANSPARENT);
    }

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        animator.setDuration(DURATION * DURATION_MULTIPLIER);
        animator.alpha(1f);
    }

}
