/*
 * On success, stores its chapter index in the viewer and loads that online chapter. A null load
 * result is treated as a failure, and every failure posts message 6 to the viewer's handler.
 */
package com.nd.android.pandareader.bookread.vipimage;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Run by NdbTaskRunner off the UI thread: loads chapter index of the online book and shows it;
 * a failure is reported as a network error (message 6).
 */
final class ChapterTaskCallback extends Callback {
	final VipImage image;
	private final int index;

	ChapterTaskCallback(VipImage image, int index) {
		this.image = image;
		this.index = index;
	}

	@Override
	public final void onSuccess(Object result) {
		image.chapterIndex = index;
		if (VipImage.loadOnlineChapter(image, Boolean.TRUE, false) == null) {
			onFailure();
		}
	}

	@Override
	public final void onFailure() {
		image.messageHandler.sendEmptyMessage(6);
	}
}
