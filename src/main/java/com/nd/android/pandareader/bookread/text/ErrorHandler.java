/*
 * Handler that ignores the message code and calls startPlayback with false, unless the text view
 * is missing or the activity is finishing.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Sent once the first page is drawn for a book opened in auto-play mode: it starts reading the
 * book aloud.
 */
final class ErrorHandler extends Handler {

	final TextViewerActivity activity;

	ErrorHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.textDraw != null && !activity.isFinishing()) {
			activity.startPlayback(false);
		}
	}
}
