package com.teltenor.core.effect;

import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

public interface ThinkEffect {

    /**
     * Initializes a view item with the required state so that a changeState
     * animation can be run.
     *
     * @param item view
     * @param position list position of the item
     * @param scrollDirection the main list's scroll direction on last scroll
     */
    public void initView(View item, int position, int scrollDirection);

    /**
     * Creates an animation that will be run on the view item.
     *
     * @param item view for the animation
     * @param position
     * @param scrollDirection last scroll direction
     * @param animator ViewPropertyAnimator tied to the views
     */
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator);

}
