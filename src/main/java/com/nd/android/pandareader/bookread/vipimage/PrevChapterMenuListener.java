/*
 * Closes the control panel first, then asks VipImage for the previous chapter without seek, so the
 * panel is gone while that chapter loads.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 2: the previous chapter, from its start.
 */
final class PrevChapterMenuListener implements View.OnClickListener {
	final VipImage image;

	PrevChapterMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.prevChapterWithoutSeek(image);
	}
}
