/*
 * Zoom-in click handler for the middle image view, index 1. scaleStep drops by one only when
 * zoomIn reports a change, and the buttons are refreshed either way.
 */
package com.nd.android.pandareader.bookread.picture;

import android.view.View;

/**
 * Zoom control: one step in; scaleStep follows so the next viewer starts at the same zoom.
 */
final class ZoomInListener implements View.OnClickListener {
	final ViewImage activity;

	ZoomInListener(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.imageViews[1].zoomIn()) {
			activity.scaleStep--;
		}
		activity.updateButtons();
	}
}
