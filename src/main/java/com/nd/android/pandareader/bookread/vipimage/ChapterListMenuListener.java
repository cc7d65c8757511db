/*
 * Hides the control panel, then opens the chapter list of the online book for this viewer.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * Menu 1: the chapter list of the online book.
 */
final class ChapterListMenuListener implements View.OnClickListener {
	final VipImage image;

	ChapterListMenuListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideControlPanel();
		VipImage.openChapterList(image);
	}
}
