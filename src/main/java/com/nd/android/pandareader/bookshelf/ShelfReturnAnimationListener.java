/*
 * When the return animation ends, resets the dragged view and moves it from the controller's
 * parentLayout back into dragParent. It then resets the controller.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * The dragged book flew back to its place: it leaves the drag layer for its slot, and the drag is over.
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
		BookShelfDragController.resetBookView(controller.dragView);
		controller.parentLayout.removeView(controller.dragView);
		((ViewGroup) controller.dragParent).addView(controller.dragView);
		// The reset comes last, after dragView and dragParent have been used.
		controller.reset();
	}
}
