/*
 * Holds what one shown guide needs for later checks: the host activity, its step, its popup and
 * its callback. Both checks read only whether the popup is showing.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * A guide that was displayed: its activity, step, popup window and callback.
 */
final class GuideHolder {

	final Activity activity;

	final GuideStep step;

	final PopupWindow window;

	final GuideCallback callback;

	GuideHolder(Activity activity, GuideStep step, PopupWindow window, GuideCallback callback) {
		this.activity = activity;
		this.step = step;
		this.window = window;
		this.callback = callback;
	}

	/** True once the popup is gone, or when none was shown. */
	final boolean isDismissed() {
		// A null window counts as dismissed, so a guide shown without a popup never reports itself
		// in use.
		return window == null || !window.isShowing();
	}

	/** True while the popup still shows, so its pictures are still drawn. */
	final boolean isInUse() {
		// Always the opposite of isDismissed for the same window state.
		return window != null && window.isShowing();
	}
}
