/*
 * Applies no effect: both methods leave the view and the animator untouched, so items appear in
 * their normal state.
 */
package com.teltenor.core.effect;

import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

public class ThinkEffectStandard implements ThinkEffect {

    @Override
    public void initView(View item, int position, int scrollDirection) {
    }

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
    	
    }

}
