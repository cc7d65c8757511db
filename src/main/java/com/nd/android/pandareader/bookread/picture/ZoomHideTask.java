/*
 * Runnable that tidies the controls over the image. The zoom controls are hidden when they exist.
 * Each arrow that is present and visible gets its fade-out set to 500 ms and restarted, and is
 * then set to GONE.
 */
package com.nd.android.pandareader.bookread.picture;

import android.view.View;

/**
 * Hides the zoom controls and fades out the previous and next arrows.
 */
final class ZoomHideTask implements Runnable {
	final ViewImage activity;

	ZoomHideTask(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.zoomControls != null) {
			activity.zoomControls.hide();
		}
		// The visibility check keeps an arrow that is already hidden from replaying its fade.
		if (activity.nextButton != null && activity.nextButton.getVisibility() == View.VISIBLE) {
			activity.nextFadeOut.setDuration(500);
			activity.nextFadeOut.startNow();
			activity.nextButton.setAnimation(activity.nextFadeOut);
			activity.nextButton.setVisibility(View.GONE);
		}
		if (activity.prevButton != null && activity.prevButton.getVisibility() == View.VISIBLE) {
			activity.prevFadeOut.setDuration(500);
			activity.prevFadeOut.startNow();
			activity.prevButton.setAnimation(activity.prevFadeOut);
			activity.prevButton.setVisibility(View.GONE);
		}
	}
}
