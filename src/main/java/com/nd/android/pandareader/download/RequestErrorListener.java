/*
 * Handles errors for executeRequest. A nonzero code goes to the DownloadCallback with its
 * exception and is logged with the session id. The fetcher's cache is reset on every call, code 0
 * included.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ErrorListener;

final class RequestErrorListener implements ErrorListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	RequestErrorListener(UrlFetcher owner, DownloadCallback dlListener) {
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onError(int networkAgentContextId, int errorCode, Exception ex) {
		if (errorCode != 0) {
			if (listener != null) {
				listener.onError(errorCode, ex);
			}
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", errorCode = " + errorCode);
			LogUtils.error(ex);
		}
		owner.resetCache();
	}
}
