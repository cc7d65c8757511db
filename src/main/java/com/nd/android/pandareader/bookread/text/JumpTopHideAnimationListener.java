/*
 * Attached to the jump view's hide animation; on its end it calls clearJumping on the activity,
 * then drops the text view's animation and calls setHEshow(false), in that order.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.animation.Animation;

/**
 * After the hide animation ends, finishes the hide, clears the animation and turns off the HE
 * show.
 */
final class JumpTopHideAnimationListener implements android.view.animation.Animation.AnimationListener {
    final TextViewerActivity activity;

    JumpTopHideAnimationListener(TextViewerActivity textviewer) {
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
