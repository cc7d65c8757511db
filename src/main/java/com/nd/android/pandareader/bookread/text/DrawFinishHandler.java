/*
 * Handler that copies the text view's progress into the state panel and redraws the panel. Any
 * other code goes to the base Handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0, sent by the text view once it has drawn after a touch, redraws the state panel so its
 * reading percent follows the text.
 */
final class DrawFinishHandler extends Handler {

	final TextViewerActivity activity;

	DrawFinishHandler(TextViewerActivity textviewer) {
		super();
		activity = textviewer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// A missing panel skips the update, but textDraw is read without a check and must be
			// set when code 0 arrives.
			if (activity.statePanel != null) {
				activity.statePanel.setPercent(activity.textDraw.getProgress());
				activity.statePanel.invalidate();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
