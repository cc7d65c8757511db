package com.nd.android.pandareader.download;

import com.nd.httpclient.ResponseListener;

/**
 * A download answered with an HTTP error status fails.
 */
final class DownloadResponseListener implements ResponseListener {
	final DownloadManagerService service;

	DownloadResponseListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onHttpStatus(int sessionId, int httpStatus) {
		if (httpStatus >= 200 && httpStatus < 300) {
			return;
		}
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
		if (data != null) {
			DownloadManagerService.handleError(service, data, -9, httpStatus);
		}
	}
}
