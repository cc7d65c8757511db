/*
 * On any dismissed step, clears the shell's guideShown flag and then calls the static
 * Pandareader.getStackKey, discarding its return value; the step itself is not examined.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.common.guide.GuideCallback;
import com.nd.android.pandareader.common.guide.GuideStep;

/**
 * When the shelf guide is dismissed the shell may refresh again, and the zero-screen guide follows
 * if it has not been shown yet.
 */
final class ShelfGuideCallback implements GuideCallback {

	final Pandareader activity;

	ShelfGuideCallback(Pandareader activity) {
		this.activity = activity;
	}

	public final void onStepDismissed(GuideStep step) {
		activity.guideShown = false;
		Pandareader.getStackKey();
	}
}
