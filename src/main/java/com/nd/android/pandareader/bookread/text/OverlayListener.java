package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.BrightnessCallback;

/**
 * While the brightness panel is up the text view treats it as an open popup, so taps go to the
 * panel and not to page turning.
 */
final class OverlayListener implements BrightnessCallback {

	final TextViewerActivity activity;

	OverlayListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	public final void onShow() {
		if (activity.textDraw != null) {
			activity.textDraw.setPopWndShowing(true);
		}
	}

	public final void onHide() {
		if (activity.textDraw != null) {
			activity.textDraw.setPopWndShowing(false);
		}
	}
}
