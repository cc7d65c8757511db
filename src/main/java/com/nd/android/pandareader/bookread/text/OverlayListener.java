/*
 * The brightness panel calls onShow and onHide, which set the text view's bright-show flag to true
 * and false; a null text view skips the call.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.BrightnessCallback;

/**
 * While the brightness panel is up the text view knows it, so a press above the panel closes it
 * (message 112) and does not turn the page.
 */
final class OverlayListener implements BrightnessCallback {

	final TextViewerActivity activity;

	OverlayListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	public final void onShow() {
		if (activity.textDraw != null) {
			activity.textDraw.setBrightShow(true);
		}
	}

	public final void onHide() {
		if (activity.textDraw != null) {
			activity.textDraw.setBrightShow(false);
		}
	}
}
