/*
 * Toggle for the right button in settings mode. isGroupSettingShowing decides whether this click
 * closes or shows the group setting, so repeated clicks alternate between the two.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Opens or closes the group's settings menu.
 */
final class RightButtonSetListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	RightButtonSetListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (ShakeShareActivity.isGroupSettingShowing(activity)) {
			ShakeShareActivity.closeGroupSetting(activity);
		} else {
			ShakeShareActivity.showGroupSetting(activity);
		}
	}
}
