/*
 * Listens to one animation. When it ends, it posts a DownAnimationRunnable carrying the stored
 * offset to the handler instead of running it inside the callback, so the runnable runs as a later
 * message on the handler's thread.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.animation.Animation;

/**
 * When the split animation of the bottom half ends, brings it back to rest.
 */
final class DownAnimationStarter implements Animation.AnimationListener {
	final ShakeAnimationHandler parent;
	private final int offset;

	DownAnimationStarter(ShakeAnimationHandler handler, int offset) {
		this.parent = handler;
		this.offset = offset;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		parent.post(new DownAnimationRunnable(this, offset));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
