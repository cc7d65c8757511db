/*
 * Every message is handled the same way, whatever its what code; only arg1 is read.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Takes a new auto-scroll speed (0-100) in arg1; the scroll loop reloads its step and interval on
 * its next pass, as isPaused tells it to.
 */
final class ScrollSpeedHandler extends Handler {

	final TextViewerActivity activity;

	ScrollSpeedHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.autoScrollSpeed = msg.arg1;
		// isPaused is set after the speed, so by the time the loop sees the flag, the new speed is
		// already stored.
		activity.isPaused = true;
	}
}
