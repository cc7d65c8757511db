/*
 * Hides the viewer's control panel and does nothing else, whichever view was clicked.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 6: closes the menu.
 */
final class HideMenuListener implements View.OnClickListener {
	final VipImage image;

	HideMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();

	}
}
