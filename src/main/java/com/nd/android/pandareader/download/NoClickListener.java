/*
 * Closes the finished-download window without opening the file.
 */
package com.nd.android.pandareader.download;

import android.view.View;

/**
 * The no button of the finished-download message.
 */
final class NoClickListener implements View.OnClickListener {
	final DownloadDialogActivity activity;

	NoClickListener(DownloadDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
