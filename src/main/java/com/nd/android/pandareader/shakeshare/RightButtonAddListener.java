/*
 * Click handler for the right button in add mode. It keeps no state and only forwards the activity
 * to openFileSelector.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Picks files to share.
 */
final class RightButtonAddListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	RightButtonAddListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ShakeShareActivity.openFileSelector(activity);
	}
}
