/*
 * Closes the download page when the back button is clicked, by finishing the activity it was made
 * with.
 */
package com.nd.android.pandareader.download;

import android.view.View;

/**
 * The back button of the download page.
 */
final class BackClickListener implements View.OnClickListener {
	final DownloadActivity activity;

	BackClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
