/*
 * When the hide animation ends, clears the activity's jumping state, removes the animation from
 * the text view and calls setHEshow(false). Start and repeat events are ignored, and textDraw must
 * be non-null by the end.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.animation.Animation;

final class RollHideAnimationListener implements android.view.animation.Animation.AnimationListener {
    final TextViewerActivity activity;

    RollHideAnimationListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        TextViewerActivity.clearJumping(activity);
        activity.textDraw.clearAnimation();
        activity.textDraw.setHEshow(false);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
