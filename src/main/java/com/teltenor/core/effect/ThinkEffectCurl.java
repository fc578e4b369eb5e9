package com.teltenor.core.effect;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ThinkEffectCurl implements ThinkEffect {

    private static final int INITIAL_ROTATION_ANGLE = 90;

    @Override
    public void initView(View item, int position, int scrollDirection) {
        // Used with combination of PivotX, PivotY, and RotationY to emulate a
        // pivot on the left edge of the view
        ViewHelper.setPivotX(item, 0);
        ViewHelper.setPivotY(item, item.getHeight()/2);
        ViewHelper.setRotationY(item, INITIAL_ROTATION_ANGLE);
    }

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        animator.rotationYBy(-INITIAL_ROTATION_ANGLE);
    }

}
