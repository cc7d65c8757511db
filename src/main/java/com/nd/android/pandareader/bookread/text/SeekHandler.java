package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 3326, sent shortly after a jump to a position, brings the back and forward history
 * buttons up to date.
 */
final class SeekHandler extends Handler {

	final TextViewerActivity activity;

	SeekHandler(TextViewerActivity textviewer) {
		super();
		activity = textviewer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3326:
			activity.updateHistoryButtons();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
