/*
 * Hides the control panel, makes the viewer's exit request and then finishes the activity.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 8: leaves the viewer.
 */
final class ExitMenuListener implements View.OnClickListener {
	final VipImage image;

	ExitMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.requestExit(image);
		image.finish();
	}
}
