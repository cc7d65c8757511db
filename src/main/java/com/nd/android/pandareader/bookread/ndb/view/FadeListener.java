/*
 * Only onAnimationEnd acts; the start and repeat callbacks do nothing.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the zoom buttons once they have faded out.
 */
final class FadeListener implements Animation.AnimationListener {
    final ImageLayerView view;

    FadeListener(ImageLayerView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the buttons also give up their layout space.
        view.zoomButtons.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
