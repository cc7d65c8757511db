/*
 * Does not touch the location switch; it passes the click to the activity's confirmExit, which
 * takes care of leaving the screen.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Declines sharing the location for now and leaves the screen.
 */
final class LaterClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	LaterClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.confirmExit();
	}
}
