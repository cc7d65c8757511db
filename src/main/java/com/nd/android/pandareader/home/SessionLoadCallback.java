/*
 * Success callback that ignores the result object and calls the static
 * Pandareader.refreshAccountTab; no failure handling is overridden here.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Once the stored session is loaded, the account tab shows the logged-in user.
 */
final class SessionLoadCallback extends Callback {

	final Pandareader activity;

	SessionLoadCallback(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object result) {
		Pandareader.refreshAccountTab();
	}
}
