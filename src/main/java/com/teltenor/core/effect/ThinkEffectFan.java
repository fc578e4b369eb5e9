package com.teltenor.core.effect;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ThinkEffectFan implements ThinkEffect {
    private static final int INITIAL_ROTATION_ANGLE = 70;

    @Override public void initView(View item, int position, int scrollDirection) {
        // Used with combination of PivotX, PivotY, and Rotation to emulate a
        // pivot on the top left corner of the view
        ViewHelper.setPivotX(item, 0);
        ViewHelper.setPivotY(item, 0);
        ViewHelper.setRotation(item, INITIAL_ROTATION_ANGLE* scrollDirection);
    }

    @Override public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        animator.rotationBy(-INITIAL_ROTATION_ANGLE*scrollDirection);
    }
}
