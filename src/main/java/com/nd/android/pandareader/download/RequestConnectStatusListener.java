/*
 * Turns the HTTP client's connect-status reports into DownloadCallback calls for a UrlFetcher
 * request. For example, status 0 for session 12 becomes onProgress(12), and status 3 is logged and
 * becomes onError(3, null). A null callback turns both into no-ops, apart from the log.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ProgressListener;

/**
 * Maps connection status to the callback. Status 0 counts as progress; anything else is an error.
 */
final class RequestConnectStatusListener implements ProgressListener {

	/**
	 * The fetcher that made this listener; it is held but not read here.
	 */
	final UrlFetcher owner;
	/**
	 * Receives the progress and error calls; may be null.
	 */
	private final DownloadCallback listener;

	RequestConnectStatusListener(UrlFetcher owner,
			DownloadCallback dlListener) {
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onProgress(int networkAgentContextId,
			int connectStatus) {
		if (connectStatus == 0) {
			if (listener != null) {
				// The session id, not a percentage, is passed as the progress value.
				listener.onProgress(networkAgentContextId);
			}
		} else {
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", connectStatus = " + connectStatus);
			if (listener != null) {
				// The raw connect status is passed as the error code with no exception.
				listener.onError(connectStatus, null);
			}
		}
	}
}
