/*
 * Handler that, on any message, starts the activity's background task once a text view exists.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Starts auto scrolling: the scroll loop runs on its own thread while chapterLoading stays true.
 */
final class AutoScrollHandler extends Handler {

	final TextViewerActivity activity;

	AutoScrollHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The flag also acts as a guard: a message that arrives while it is true starts nothing,
		// so only one task runs until the flag is cleared.
		if (activity.textDraw == null || activity.chapterLoading) {
			return;
		}
		activity.chapterLoading = true;
		activity.startBackgroundTask();
	}
}
