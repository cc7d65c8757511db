/*
 * Hands every click to AppUpdater.checkUpdate with the about activity as context, and keeps no
 * state of its own.
 */
package com.nd.android.pandareader;

import android.view.View;
import com.nd.android.pandareader.util.AppUpdater;

/**
 * Checks for a newer version of the app.
 */
final class CheckUpdateListener implements View.OnClickListener {

	final AboutActivity activity;

	CheckUpdateListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppUpdater.checkUpdate(activity);
	}
}
