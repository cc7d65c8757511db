/*
 * Marks the clicked tab and loads the list that belongs to it. Any view whose id is not tab_left
 * is treated as the right tab.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Upload page tabs: the left one shows my uploads, the right one the books others took from them.
 */
final class TabClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	TabClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Clearing first means the previously chosen tab no longer shows as selected.
		ShakeShareActivity.clearTabSelection(activity);
		v.setSelected(true);
		if (v.getId() == R.id.tab_left) {
			activity.initShareOutList();
		} else {
			ShakeShareActivity.initOtherShareOutList(activity);
		}
	}
}
