/*
 * Turns location sharing on through the group's static switch before it shows the share-in page,
 * so that page opens with sharing already on.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Agrees to share the location, then shows the share-in page.
 */
final class AgreeClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	AgreeClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ShakeShareGroup.setShareLocationOn();
		activity.showShareInPage();
	}
}
