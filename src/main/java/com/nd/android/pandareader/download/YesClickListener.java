/*
 * Yes button of the finished-download window. It opens the saved file when there is a download,
 * then closes the window either way.
 */
package com.nd.android.pandareader.download;

import android.view.View;

/**
 * The yes button of the finished-download message: opens the downloaded file.
 */
final class YesClickListener implements View.OnClickListener {
	final DownloadDialogActivity activity;

	YesClickListener(DownloadDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.downloadData != null) {
			// The file is opened through DownloadClient.openPath before finish, using the activity
			// as the Context.
			DownloadClient.openPath(activity, activity.downloadData.getSavePath());
		}
		activity.finish();
	}
}
