/*
 * Passes an HTTP error for a session still in activeTasks, with its error code and session, to the
 * service's handleError; errors for sessions already removed are dropped.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ErrorListener;

/**
 * A download that broke off with an error fails.
 */
final class DownloadResponseListener implements ErrorListener {
	final DownloadManagerService service;

	DownloadResponseListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onError(int sessionId, int errorCode, Exception e) {
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
		if (data != null) {
			DownloadManagerService.handleError(service, data, errorCode, sessionId);
		}
	}
}
