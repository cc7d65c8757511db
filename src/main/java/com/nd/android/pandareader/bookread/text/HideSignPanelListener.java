/*
 * Finishes the strip's slide-up once its animation ends, working on the signTable, signDriver and
 * recommendTable views that the owning RecommendSignPanel holds; the start and repeat callbacks do
 * nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.animation.Animation;

/**
 * Runs when the sign strip has slid up out of view: the strip and its divider are hidden, and the
 * recommendations, which slid up with it, stay where the strip was.
 */
final class HideSignPanelListener implements Animation.AnimationListener {

    HideSignPanelListener(RecommendSignPanel owerHolder) {
        this.owerHolder = owerHolder;
    }

    final RecommendSignPanel owerHolder;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Each view is touched only when the panel's field is set; a null field is skipped without
        // error.
        if (owerHolder.signTable != null) {
            // The strip's animation is cleared before it goes GONE, so no animation is left
            // attached to the hidden view.
            owerHolder.signTable.clearAnimation();
            owerHolder.signTable.setVisibility(View.GONE);
        }
        if (owerHolder.signDriver != null) {
            owerHolder.signDriver.setVisibility(View.GONE);
        }
        if (owerHolder.recommendTable != null) {
            // The recommendations keep their visibility; only their slide animation is dropped.
            owerHolder.recommendTable.clearAnimation();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
