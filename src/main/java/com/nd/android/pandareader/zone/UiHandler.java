/*
 * Calls the browser activity's back handling for any message; NavClickListener posts one 200 ms
 * after hiding the keyboard on the payment page.
 */
package com.nd.android.pandareader.zone;

import android.os.Handler;
import android.os.Message;

final class UiHandler extends Handler {
	final ShowInfoBrowserActivity activity;

	UiHandler(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.handleBackNavigation();
	}
}
