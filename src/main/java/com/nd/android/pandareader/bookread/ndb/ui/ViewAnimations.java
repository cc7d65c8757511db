/*
 * One factory method; each call returns a new animation object.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the magazine pages.
 */
public final class ViewAnimations {
    /** Moves a view sideways by dx pixels in 300 ms */
    public static Animation slide(int dx) {
        // Only x moves, from 0 to dx, so slide(-480) moves the view 480 pixels left. The view
        // snaps back at the end unless fillAfter is set.
        Animation animation = new TranslateAnimation(0, dx, 0, 0);
        animation.setDuration(300);
        return animation;
    }
}
