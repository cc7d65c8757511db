/*
 * Menu item handler. It turns location sharing off through ShakeShareGroup, hides the menu, and
 * then shows the init page, but only when the group's current activity is a ShakeShareActivity.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.view.View;

/**
 * Withdraws the consent to share the location; the screen asks for it again.
 */
final class ShareLocationClickListener implements View.OnClickListener {
	final ShakeShareGroup group;

	ShareLocationClickListener(ShakeShareGroup group) {
		this.group = group;
	}

	@Override
	public final void onClick(View v) {
		ShakeShareGroup.setShareLocationOff();
		group.hideMenu();
		Activity activity = group.getCurrentActivity();
		if (activity instanceof ShakeShareActivity) {
			((ShakeShareActivity) activity).showInitPage();
		}
	}
}
