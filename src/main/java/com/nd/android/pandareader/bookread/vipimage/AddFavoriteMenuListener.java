/*
 * Hides the menu, then passes the picture's path and the name after its last slash to the service.
 * A path without a slash is used whole as the name.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 5: adds the picture to the favorites through the bound service.
 */
final class AddFavoriteMenuListener implements View.OnClickListener {
	final VipImage image;

	AddFavoriteMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		String name = image.filePath.substring(image.filePath.lastIndexOf('/') + 1);
		VipImage.notifyService(image, image.filePath, name);
	}
}
