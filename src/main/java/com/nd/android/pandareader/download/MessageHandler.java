/*
 * Moves the focus to the finished-download window's yes button when message 1000 arrives. Any
 * other message, or a missing button, is ignored.
 */
package com.nd.android.pandareader.download;

import android.os.Handler;
import android.os.Message;

/**
 * Gives the yes button of the finished-download message the focus once the window shows.
 */
final class MessageHandler extends Handler {
	final DownloadDialogActivity activity;

	MessageHandler(DownloadDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1000 && activity.yesButton != null) {
			activity.yesButton.requestFocus();
		}
	}
}
