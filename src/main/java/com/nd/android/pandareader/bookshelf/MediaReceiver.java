/*
 * Ignores the intent's action and data. Any broadcast this receiver is registered for posts a
 * shelf refresh through the activity.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The memory card was mounted or taken out: the shelf is read again.
 */
final class MediaReceiver extends BroadcastReceiver {
	final BookShelfActivity activity;

	MediaReceiver(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.postRefresh();
	}
}
