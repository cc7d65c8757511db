package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 8: leaves the viewer.
 */
final class VipMenuItem8Listener implements View.OnClickListener {
	final VipImage image;

	VipMenuItem8Listener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.requestExit(image);
		image.finish();
	}
}
