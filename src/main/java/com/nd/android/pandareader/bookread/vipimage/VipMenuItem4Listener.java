package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 4: the zoomable image viewer; this screen keeps its bitmaps.
 */
final class VipMenuItem4Listener implements View.OnClickListener {
	final VipImage image;

	VipMenuItem4Listener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.setSkipRelease(image);
		image.loadHandler.sendEmptyMessage(0);
	}
}
