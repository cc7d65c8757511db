/*
 * Once the download service is bound, stores its downloader in the activity and registers the
 * shelf's download callback. It then gives the service to the list adapter, whose list is
 * reloaded.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Binds the shelf to the download service: the shelf's running downloads are shown on their books.
 */
final class ShelfServiceConnection extends DownloadServiceConnection {
	final BookShelfActivity activity;

	ShelfServiceConnection(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBound() {
		super.onBound();
		try {
			activity.downloadService = getDownloader();
			// downloadCallback must be a ShelfDownloadCallback; any failure here, a wrong type
			// included, is logged and the method returns normally.
			activity.downloadService.setCallback((ShelfDownloadCallback) activity.downloadCallback);
			if (activity.listAdapter != null) {
				activity.listAdapter.setDownloadService(activity.downloadService);
				activity.listAdapter.refresh();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
}
