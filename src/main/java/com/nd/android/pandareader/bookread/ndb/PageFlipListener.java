/*
 * Mirror of the backward-flip listener for flipping toward the left-hand page. At animation start
 * it swaps the center and left image views so the incoming page becomes center. At animation end
 * it hides and resets the outgoing view. The animating flag ties each end step to a preceding
 * start.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class PageFlipListener implements Animation.AnimationListener {
	final ComicActivity activity;
	private boolean animating = false;

	PageFlipListener(ComicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Skipped unless onAnimationStart ran first; leftImage now holds the formerly centered
		// page, which is hidden and reset.
		if (animating) {
			animating = false;
			this.activity.leftImage.setVisibility(View.INVISIBLE);
			this.activity.leftImage.clearAnimation();
			this.activity.leftImage.scrollTo(0, 0);
			this.activity.centerImage.setVisibility(View.VISIBLE);
			this.activity.centerImage.clearAnimation();
			this.activity.centerImage.scrollTo(0, 0);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Swapping at start lets hideJumpBar and updateTitle see the new center page at once; the
	 * unused right view is hidden.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		animating = true;
		ImageView imageView = activity.centerImage;
		activity.centerImage = activity.leftImage;
		activity.leftImage = imageView;
		activity.rightImage.setVisibility(View.INVISIBLE);
		activity.rightImage.scrollTo(0, 0);
		activity.hideJumpBar();
		activity.updateTitle();
	}
}
