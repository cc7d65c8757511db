/*
 * Restarts auto-scroll when its delayed message arrives, by calling the activity's
 * startBackgroundTask.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0, sent a while after the reader has settled, resumes automatic page turning when it is
 * still wanted and no chapter is loading.
 */
final class LoadHandler extends Handler {

	final TextViewerActivity activity;

	LoadHandler(TextViewerActivity textviewer) {
		super();
		activity = textviewer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// If chapterLoading is already set, the loop is running or a chapter is loading, so
			// nothing is started twice.
			if (activity.autoScroll && !activity.chapterLoading) {
				activity.chapterLoading = true; // the scroll loop runs while it is set
				activity.startBackgroundTask();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
