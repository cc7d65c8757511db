/*
 * Reports errors of a fetchDocument request to both of its listeners. On a nonzero code the
 * FetchListener's onFailure runs before the DownloadCallback's onError, and then the code and
 * exception are logged.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ErrorListener;

final class ErrorWithCallbackListener implements ErrorListener {

	final UrlFetcher owner;
	private final FetchListener callback;
	private final DownloadCallback listener;

	ErrorWithCallbackListener(UrlFetcher owner,
			FetchListener callback, DownloadCallback listener) {
		this.owner = owner;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public final void onError(int networkAgentContextId, int errorCode, Exception ex) {
		LogUtils.debug();
		if (errorCode != 0) {
			if (callback != null) {
				callback.onFailure();
			}
			if (listener != null) {
				listener.onError(errorCode, ex);
			}
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", errorCode = " + errorCode);
			LogUtils.error(ex);
		}
		// The cache reset sits outside the check, so code 0 still resets the cache.
		owner.resetCache();
	}
}
