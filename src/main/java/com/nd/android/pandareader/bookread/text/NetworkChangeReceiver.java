/*
 * Of the broadcasts it receives, only ACTION_SCREEN_OFF has an effect: it calls recordReadProgress
 * for the activity.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears media mounts and the screen going on and off. When the screen goes off the reader may be
 * killed, so the reading progress is saved to the history then.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {

	final TextViewerActivity activity;

	NetworkChangeReceiver(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The constant comes first in equals, so a null action simply does not match; media mounts
		// and screen-on fall through with no effect.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			TextViewerActivity.recordReadProgress(activity);
		}
	}
}
