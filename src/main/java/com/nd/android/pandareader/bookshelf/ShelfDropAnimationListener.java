/*
 * Animation listener that, when the shrink animation ends, hides the cover background and hands
 * the book view to the controller's resetBookView.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.view.animation.Animation;

/**
 * The book the dragged one left shrank back: its highlight goes.
 */
final class ShelfDropAnimationListener implements Animation.AnimationListener {
	final BookShelfDragController controller;
	private final View bookView;
	private final View coverBg;

	ShelfDropAnimationListener(BookShelfDragController controller, View bookView, View coverBg) {
		this.controller = controller;
		this.bookView = bookView;
		this.coverBg = coverBg;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// INVISIBLE, not GONE, so the background keeps its place in the layout.
		coverBg.setVisibility(View.INVISIBLE);
		BookShelfDragController.resetBookView(bookView);
	}
}
