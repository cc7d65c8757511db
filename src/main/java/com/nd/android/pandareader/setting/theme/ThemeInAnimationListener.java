/*
 * Watches the panel's slide-in animation. When the slide starts it reloads the grid contents; when
 * it ends it hides the host layout now covered by the panel.
 */
package com.nd.android.pandareader.setting.theme;

import android.view.animation.Animation;

final class ThemeInAnimationListener implements Animation.AnimationListener {
    final ThemeFragment fragment;

    ThemeInAnimationListener(final ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        this.fragment.setOriginLayoutVisible(false);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        this.fragment.onStart();
    }
}
