/*
 * When the shift animation ends, makes the book move final through completeBookMove and releases
 * the controller's animationLock so another move can animate.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.animation.Animation;

/**
 * The books shifted to make room for a dragged one: the move is made for good and the next swap
 * may start.
 */
final class ShelfMoveAnimationListener implements Animation.AnimationListener {
	final BookShelfDragController controller;
	private final int destIndex;
	private final int srcIndex;

	/**
	 * The constructor takes the destination first, but completeBookMove is called with the source
	 * first.
	 */
	ShelfMoveAnimationListener(BookShelfDragController controller, int destIndex, int srcIndex) {
		this.controller = controller;
		this.destIndex = destIndex;
		this.srcIndex = srcIndex;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The move is completed before the lock is freed.
		controller.completeBookMove(srcIndex, destIndex);
		synchronized (controller.animationLock) {
			controller.animationLock = false;
		}
	}
}
