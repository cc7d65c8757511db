/*
 * Holds its activity and delegates every click to handleBackNavigation, so a change there changes
 * both buttons.
 */
package com.nd.android.pandareader;

import android.view.View;

/**
 * The browser's back and close buttons: leave the page the way back navigation does.
 */
final class BackClickListener implements View.OnClickListener {

	final BaseBrowserActivity activity;

	BackClickListener(BaseBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.handleBackNavigation();
	}
}
