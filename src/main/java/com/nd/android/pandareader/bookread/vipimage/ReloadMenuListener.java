/*
 * Closes the control panel, then asks the viewer to load its content again.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 7: loads the picture again.
 */
final class ReloadMenuListener implements View.OnClickListener {
	final VipImage image;

	ReloadMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		image.reloadContent();
	}
}
