/*
 * Chains the sign-in animations: only the end of the stamp animation matters, and it starts the
 * panel's slide-out through the static StyleSignInView.slideOut; start and repeat are ignored.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.animation.Animation;

/**
 * When the sign-in stamp has played, the sign-in panel slides out.
 */
final class StyleSignInAnimListener implements Animation.AnimationListener {
	final StyleSignInView view;

	StyleSignInAnimListener(StyleSignInView view) {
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
		StyleSignInView.slideOut(view);
	}
}
