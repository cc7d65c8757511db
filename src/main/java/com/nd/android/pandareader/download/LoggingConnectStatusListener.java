/*
 * Maps connection-status reports of a fetchDocument request onto the DownloadCallback. Status 0
 * becomes onProgress carrying the session id. Any other status becomes onError with that status
 * and is logged with the session id.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ProgressListener;

final class LoggingConnectStatusListener implements ProgressListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	LoggingConnectStatusListener(UrlFetcher owner,
			DownloadCallback dlListener) {
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onProgress(int networkAgentContextId, int connectStatus) {
		LogUtils.debug();
		if (connectStatus == 0) {
			if (listener != null) {
				listener.onProgress(networkAgentContextId);
			}
		} else {
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", connectStatus = " + connectStatus);
			// With no listener, a nonzero status is only logged.
			if (listener != null) {
				listener.onError(connectStatus, null);
			}
		}
	}
}
