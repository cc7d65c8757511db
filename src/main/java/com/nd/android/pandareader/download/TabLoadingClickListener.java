/*
 * Click handler that switches the download page to its running-downloads tab.
 */
package com.nd.android.pandareader.download;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * The tab of the running downloads.
 */
final class TabLoadingClickListener implements View.OnClickListener {
	final DownloadActivity activity;

	TabLoadingClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.selectTab(R.id.download_view_loading);
	}
}
