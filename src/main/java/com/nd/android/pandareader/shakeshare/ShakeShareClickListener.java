/*
 * View click handler that toggles the owning activity's parent menu, hiding it when the activity
 * reports it showing and showing it otherwise.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

final class ShakeShareClickListener implements View.OnClickListener {
	final ShakeShareObtainedActivity activity;
	
	ShakeShareClickListener(ShakeShareObtainedActivity activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (ShakeShareObtainedActivity.isParentMenuShowing(this.activity)) {
			ShakeShareObtainedActivity.hideParentMenu(this.activity);
		} else {
			ShakeShareObtainedActivity.showParentMenu(this.activity);
		}
		
	}
}
