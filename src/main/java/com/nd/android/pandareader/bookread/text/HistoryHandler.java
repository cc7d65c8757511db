/*
 * Saves progress through TextViewerActivity.recordReadProgress on the thread whose looper the
 * handler was built on, which the no-argument super() takes from the thread that creates it.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0, which the state panel sends now and then while it redraws, saves the reading
 * progress to the history.
 */
final class HistoryHandler extends Handler {

	final TextViewerActivity activity;

	HistoryHandler(TextViewerActivity textviewer) {
		super();
		activity = textviewer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			TextViewerActivity.recordReadProgress(activity);
			break;
		// Any other what code goes to the base Handler, which does nothing with it.
		default:
			super.handleMessage(msg);
		}
	}
}
