package com.nd.android.pandareader.bookshelf;

import android.view.animation.Animation;

/**
 * The dragged book flew back to its place: the drag is over.
 */
final class ShelfReturnAnimationListener implements Animation.AnimationListener {
	final BookShelfDragController controller;

	ShelfReturnAnimationListener(BookShelfDragController controller) {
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
		controller.reset();
	}
}
