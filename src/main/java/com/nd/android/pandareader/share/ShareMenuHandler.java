/*
 * No handleMessage override, so messages sent to it do nothing. It only keeps the activity.
 */
package com.nd.android.pandareader.share;

import android.os.Handler;

/**
 * Handler of the share menu (on the UI thread).
 */
final class ShareMenuHandler extends Handler {
	final ShareMenuActivity activity;

	ShareMenuHandler(ShareMenuActivity activity) {
		this.activity = activity;
	}
}
