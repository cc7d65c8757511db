package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 6: closes the menu.
 */
final class VipMenuItem6Listener implements View.OnClickListener {
	final VipImage image;

	VipMenuItem6Listener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();

	}
}
