package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.download.DownloadCallback;

/**
 * A download the shelf started: when it ends the shelf is read again.
 */
final class ShelfDownloadCallback extends DownloadCallback {
	final BookShelfActivity activity;

	ShelfDownloadCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(int code, Exception e) {
	}

	@Override
	public final void onSuccess(Object result, String sessionId) {
		activity.postRefresh();
	}
}
