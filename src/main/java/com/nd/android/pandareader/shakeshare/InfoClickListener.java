/*
 * Opens the info view of the enclosing ShakeShareGroup. When the activity has no parent, or its
 * parent is some other kind of activity, the click does nothing.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.view.View;

/**
 * Shows the group's info view.
 */
final class InfoClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	InfoClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Activity parent = activity.getParent();
		if (parent != null && parent instanceof ShakeShareGroup) {
			((ShakeShareGroup) parent).showInfo();
		}
	}
}
