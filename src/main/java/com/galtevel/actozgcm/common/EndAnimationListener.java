package com.galtevel.actozgcm.common;

import android.view.animation.Animation;

/**
 * An AnimationListener for callers that act only when the animation ends.
 */
public abstract class EndAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
