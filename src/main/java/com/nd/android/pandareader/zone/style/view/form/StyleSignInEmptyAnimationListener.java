/*
 * An animation listener whose start, repeat and end callbacks all have empty bodies, so attaching
 * it leaves the sign-in view untouched at every stage of the animation.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.animation.Animation;

final class StyleSignInEmptyAnimationListener implements Animation.AnimationListener {
    final StyleSignInView view;

    StyleSignInEmptyAnimationListener(StyleSignInView styleSignInView) {
        super();
        view = styleSignInView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
