/*
 * Builds 300 ms vertical TranslateAnimations measured in fractions of the view's own height, so
 * one helper serves every bar whatever its size.
 */
package com.velretia.tonio.common.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for bars and panels that come and go at the top or bottom of the screen.
 */
public class AnimUtil {

    /**
     * Y offsets are multiples of the view's own height: 1 is one full height below its laid-out
     * place and -1 one full height above; X stays 0.
     */
    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        // Each call returns a fresh animation, so callers can start several at once without
        // sharing state.
        animation.setDuration(300);
        return animation;
    }

    /** Slides a view down out of sight. */
    public static Animation moveToViewBottom() {
        return slide(0f, 1f);
    }

    /** Slides a view up from below into its place. */
    public static Animation moveToViewLocation() {
        return slide(1f, 0f);
    }

    /** Slides a view down from above into its place. */
    public static Animation moveToViewTop() {
        return slide(-1f, 0f);
    }

    /** Slides a view up out of sight. */
    public static Animation moveGoneViewTop() {
        return slide(0f, -1f);
    }
}
