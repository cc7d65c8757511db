/*
 * Closes the shelf guide when its start button is tapped. It first records in ShelfGuideSettings
 * that the guide has been shown, so the guide is not offered again.
 */
package com.nd.android.pandareader.common.guide;

import android.view.View;

/**
 * The guide's start button: the guide has been seen, so it closes.
 */
final class GuideButtonListener implements View.OnClickListener {

	final ShelfGuideActivity activity;

	GuideButtonListener(ShelfGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ShelfGuideSettings.getInstance().markGuideShown();
		activity.finish();
	}
}
