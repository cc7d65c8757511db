/*
 * Retry click handler that clears the activity's refreshing flag and then asks it to reload
 * through refreshList.
 */
package com.nd.android.pandareader.setting.color;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

	private final TypefaceActivity activity;

	RetryClickListener(TypefaceActivity typefaceActivity) {
		activity = typefaceActivity;
	}

	@Override
	public void onClick(View v) {
		activity.refreshing = false;
		TypefaceActivity.refreshList(activity);
	}
}
