/*
 * Zoom-out click handler for the middle image view, index 1. scaleStep rises by one only when
 * zoomOut reports a change, and the buttons are refreshed either way.
 */
package com.nd.android.pandareader.bookread.picture;

import android.view.View;

/**
 * Zoom control: one step out; scaleStep follows so the next viewer starts at the same zoom.
 */
final class ZoomOutListener implements View.OnClickListener {
	final ViewImage activity;

	ZoomOutListener(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.imageViews[1].zoomOut()) {
			activity.scaleStep++;
		}
		activity.updateButtons();
	}
}
