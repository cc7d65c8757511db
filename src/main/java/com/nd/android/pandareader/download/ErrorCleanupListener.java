/*
 * Handles transport errors for downloadWithRetry. A nonzero status is passed to the
 * DownloadCallback with its exception and logged, and then the cache is reset and the session id
 * released. Status 0 is ignored entirely, with no cleanup.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ErrorListener;

final class ErrorCleanupListener implements ErrorListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	ErrorCleanupListener(UrlFetcher owner, DownloadCallback dlListener) {
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onError(int networkAgentContextId, int status, Exception ex) {
		if (status != 0) {
			if (listener != null) {
				listener.onError(status, ex);
			}
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", errorCode = " + status);
			LogUtils.error(ex);
			owner.resetCache();
			DownloadClient.releaseSession(networkAgentContextId);
		}
	}
}
