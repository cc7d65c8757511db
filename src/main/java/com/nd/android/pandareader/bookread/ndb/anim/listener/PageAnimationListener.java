/*
 * Lets a subclass implement a single callback instead of all three that the listener interface
 * requires. Any callback left alone simply does nothing.
 */
package com.nd.android.pandareader.bookread.ndb.anim.listener;

import android.view.animation.Animation;

/**
 * Animation listener with empty callbacks; subclasses override what they need.
 */
public abstract class PageAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
