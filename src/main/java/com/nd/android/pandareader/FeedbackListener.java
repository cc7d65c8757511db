/*
 * Click handler for the about screen: each click builds an intent for ShowInfoBrowserActivity that
 * carries the feedback address, then starts it from the held activity.
 */
package com.nd.android.pandareader;

import android.view.View;
import android.content.Intent;

import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

/**
 * Opens the feedback page in the info browser.
 */
final class FeedbackListener implements View.OnClickListener {

	final AboutActivity activity;

	FeedbackListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		// The address is fetched again on every click, not cached, and travels under the
		// "code_visit_url" extra.
		intent.putExtra("code_visit_url", UrlBuilder.getFeedbackUrl());
		activity.startActivity(intent);
	}
}
