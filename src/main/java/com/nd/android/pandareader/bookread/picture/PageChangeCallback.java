/*
 * Called by ImageHandler with a position and its decoded bitmap.
 */
package com.nd.android.pandareader.bookread.picture;

import android.graphics.Bitmap;

/**
 * Puts a decoded image in the middle view, turned and zoomed as the previous viewer left it,
 * unless the viewer has moved on to another position meanwhile.
 */
final class PageChangeCallback {
	final ViewImage activity;

	PageChangeCallback(ViewImage activity) {
		this.activity = activity;
	}

	final void onImageLoaded(int index, Bitmap bitmap) {
		// A result for a position already left is dropped, so a slow decode never replaces a newer
		// image.
		if (index != activity.currentPosition) {
			return;
		}
		ViewImage$ImageViewTouch view = activity.imageViews[1];
		// Zoom and turn are reset first, then rotateStep and the zoom-ins are replayed. Example:
		// scaleStep -2 gives two zoomIn calls, scale 1.5625; a positive scaleStep replays nothing.
		view.setImageBitmapResetBase(bitmap, true, true);
		view.rotateTo(activity.rotateStep);
		// scaleStep counts zoom-ins as negative steps.
		for (int i = 0; i < -activity.scaleStep; i++) {
			view.zoomIn();
		}
		view.loaded = true;
		activity.updateButtons();
	}
}
