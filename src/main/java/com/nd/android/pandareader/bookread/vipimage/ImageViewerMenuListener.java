/*
 * Hides the menu and marks the viewer so that its bitmaps are not released. It then sends message
 * 0 to the load handler.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 4: the zoomable image viewer; this screen keeps its bitmaps.
 */
final class ImageViewerMenuListener implements View.OnClickListener {
	final VipImage image;

	ImageViewerMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.setSkipRelease(image);
		image.loadHandler.sendEmptyMessage(0);
	}
}
