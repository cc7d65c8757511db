/*
 * Each message, whatever its what, clears effectActive and redraws the view; when the highlight is
 * already off, nothing is redrawn.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the touch highlight off a cover a moment after it is pressed.
 */
final class CoverHandler extends Handler {
	final BookShelfImageView view;

	CoverHandler(BookShelfImageView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (view.effectActive) {
			view.effectActive = false;
			view.invalidate();
		}
	}
}
