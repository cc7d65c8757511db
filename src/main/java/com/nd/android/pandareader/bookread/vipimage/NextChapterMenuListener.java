/*
 * Closes the control panel first, then asks VipImage for the next chapter without seek, so the
 * panel is gone while that chapter loads.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 3: the next chapter, from its start.
 */
final class NextChapterMenuListener implements View.OnClickListener {
	final VipImage image;

	NextChapterMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.nextChapterWithoutSeek(image);
	}
}
