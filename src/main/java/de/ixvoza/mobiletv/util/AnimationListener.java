package de.ixvoza.mobiletv.util;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; subclasses override what they need.
 */
public class AnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
