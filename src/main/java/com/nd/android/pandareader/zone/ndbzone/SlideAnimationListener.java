/*
 * Keeps the three page views consistent around an animation toward the next page. At the start it
 * swaps currentImage and nextImage, so the incoming view becomes current, and it hides and resets
 * previousImage. At the end it shows the new current view, hides the old one, and clears both
 * views' animations and scroll offsets.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class SlideAnimationListener implements Animation.AnimationListener {
    final CartoonOnlineActivity activity;

    SlideAnimationListener(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.currentImage.setVisibility(View.VISIBLE);
        activity.currentImage.clearAnimation();
        activity.currentImage.scrollTo(0, 0);
        activity.nextImage.setVisibility(View.INVISIBLE);
        activity.nextImage.clearAnimation();
        activity.nextImage.scrollTo(0, 0);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        ImageView imageView = activity.currentImage;
        activity.currentImage = activity.nextImage;
        activity.nextImage = imageView;
        activity.previousImage.setVisibility(View.INVISIBLE);
        activity.previousImage.scrollTo(0, 0);
    }
}
