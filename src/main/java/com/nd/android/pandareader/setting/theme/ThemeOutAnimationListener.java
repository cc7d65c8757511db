/*
 * Listener for the panel's slide-out animation. Every callback is empty: the closers restore the
 * host layout and label themselves before they start this animation.
 */
package com.nd.android.pandareader.setting.theme;

import android.view.animation.Animation;

final class ThemeOutAnimationListener implements Animation.AnimationListener {
    final ThemeFragment fragment;

    ThemeOutAnimationListener(final ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
