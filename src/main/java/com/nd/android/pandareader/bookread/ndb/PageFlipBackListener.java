/*
 * Drives the comic reader's flip back to the right-hand page. When the animation starts, it swaps
 * the activity's center and right image views so the incoming page becomes the center one. When
 * the animation ends, it hides the outgoing page and resets scroll offsets. The animating flag
 * makes the end step run only after a start was seen, and only once per start.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class PageFlipBackListener implements Animation.AnimationListener {
	final ComicActivity activity;
	private boolean animating;

	PageFlipBackListener(ComicActivity activity) {
		animating = false;
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// After the swap at start, rightImage holds the page that was centered, so that view is
		// the one hidden and reset here.
		if (animating) {
			animating = false;
			this.activity.rightImage.setVisibility(View.INVISIBLE);
			this.activity.rightImage.clearAnimation();
			this.activity.rightImage.scrollTo(0, 0);
			this.activity.centerImage.setVisibility(View.VISIBLE);
			this.activity.centerImage.clearAnimation();
			this.activity.centerImage.scrollTo(0, 0);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The swap happens before the animation plays, so from here on centerImage already refers to
	 * the page being brought in; the left view is hidden because it takes no part in this flip.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		animating = true;
		ImageView imageView = activity.centerImage;
		activity.centerImage = activity.rightImage;
		activity.rightImage = imageView;
		activity.leftImage.setVisibility(View.INVISIBLE);
		activity.leftImage.scrollTo(0, 0);
		activity.hideJumpBar();
		activity.updateTitle();
	}
}
