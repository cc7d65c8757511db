/*
 * Ends the slide-out: when the animation finishes, the panel's root view is set GONE, so it stops
 * taking layout space as well as being hidden; a null root view is skipped.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the sign-in panel has slid out, it is hidden.
 */
final class StyleSignInSlideListener implements Animation.AnimationListener {
	final StyleSignInView view;

	StyleSignInSlideListener(StyleSignInView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (view.rootView != null) {
			view.rootView.setVisibility(View.GONE);
		}
	}
}
