/*
 * Reports scroll-effect events back to the magazine activity. When the effect finishes, the
 * activity completes it; on a page change, the three thumbnail views are rotated and then
 * refreshed.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.bookread.ndb.view.ThumbImageView;
import com.nd.android.pandareader.bookread.ndb.effect.EffectCallback;

final class ScrollEffectCallback implements EffectCallback {
    @Override
    public final void onEffectFinished() {
        activity.finishScrollEffect();
    }

    @Override
    public final void onPageChanged(int i) {
        // Codes 2000 and 2001 pass the thumbnails to rotateThumbs in opposite orders,
        // previous-current-next versus next-current-previous, so each code rotates them the other
        // way. Any other code is ignored.
        if (i == 2000) {
            MagazineActivity.rotateThumbs(new ThumbImageView[] { activity.prevThumbView, activity.currentThumbView, activity.nextThumbView });
            activity.updateThumbViews();
        }else if (i == 2001) {
            MagazineActivity.rotateThumbs(new ThumbImageView[] { activity.nextThumbView, activity.currentThumbView, activity.prevThumbView });
            activity.updateThumbViews();
        }
    }

    ScrollEffectCallback(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    final MagazineActivity activity;
}
