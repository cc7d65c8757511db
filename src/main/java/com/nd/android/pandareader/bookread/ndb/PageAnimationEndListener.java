/*
 * Settles the screen after a page-turn animation. The three thumbnail views drop their animations,
 * the thumbnails are shifted, and the view returns to the root layer; in whole mode the layers are
 * reset too. Finally the animation mode is reset and any pending jump is applied, starting from
 * the settled page.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.animation.Animation;

import com.nd.android.pandareader.bookread.ndb.anim.listener.PageAnimationListener;

final class PageAnimationEndListener extends PageAnimationListener {
    PageAnimationEndListener(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.currentThumbView.clearAnimation();
        activity.prevThumbView.clearAnimation();
        activity.nextThumbView.clearAnimation();
        activity.shiftThumbs();
        activity.resetToRoot();
        if (activity.pageState.isWholeMode()) {
            activity.resetLayers();
        }
        activity.resetPageAnimationMode();
        activity.applyPendingJump();
    }

    final MagazineActivity activity;
}
