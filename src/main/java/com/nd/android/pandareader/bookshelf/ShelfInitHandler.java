package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * The first load of the book picker (message 0): reads its folder and lays out its pages.
 */
final class ShelfInitHandler extends Handler {
	final BookSelectActivity activity;

	ShelfInitHandler(BookSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.initFileFilter();
			activity.refreshFileList();
			activity.refreshPager();
			activity.showUplevelButton();
			activity.updateIndicatorVisibility();
			activity.updateIndicator();
		}
	}
}
