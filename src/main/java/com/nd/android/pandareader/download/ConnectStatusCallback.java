/*
 * Translates connection-status reports for downloadWithRetry into DownloadCallback calls, and
 * writes any nonzero status to the debug log with its session id.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ProgressListener;

/**
 * Same mapping as RequestConnectStatusListener: 0 is progress with the session id, and other codes are
 * errors.
 */
final class ConnectStatusCallback implements ProgressListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	ConnectStatusCallback(UrlFetcher owner, DownloadCallback dlListener) {
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onProgress(int networkAgentContextId,
			int connectStatus) {
		// With a null listener, both branches do nothing except the log line.
		if (connectStatus == 0) {
			if (listener != null) {
				listener.onProgress(networkAgentContextId);
			}
		} else {
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", connectStatus = " + connectStatus);
			if (listener != null) {
				listener.onError(connectStatus, null);
			}
		}
	}
}
