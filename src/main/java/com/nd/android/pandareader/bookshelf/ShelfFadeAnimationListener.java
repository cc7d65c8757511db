/*
 * Animation listener that clears the controller's moveLocked flag when the fade-in ends, so books
 * may be moved out of the folder panel again; start and repeat are ignored.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.animation.Animation;

/**
 * The folder panel faded back in after a book failed to leave it: books may be moved out again.
 */
final class ShelfFadeAnimationListener implements Animation.AnimationListener {
	final BookShelfDragController controller;

	ShelfFadeAnimationListener(BookShelfDragController controller) {
		this.controller = controller;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		synchronized (controller.moveLocked) {
			controller.moveLocked = false;
		}
	}
}
