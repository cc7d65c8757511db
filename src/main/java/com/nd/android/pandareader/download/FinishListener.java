/*
 * Handles cancellation of a fetchDocument request. The DownloadCallback gets onError with code 0,
 * the FetchListener gets onFinish, and the cache is reset.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.CancelListener;

final class FinishListener implements CancelListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;
	private final FetchListener callback;

	FinishListener(UrlFetcher owner, DownloadCallback listener,
			FetchListener callback) {
		this.owner = owner;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public final void onCancel(int networkAgentContextId) {
		if (listener != null) {
			// ByteBufferCallback turns this call into result code -9, whatever code is passed.
			listener.onError(0, null);
		}
		if (callback != null) {
			callback.onFinish();
		}
		owner.resetCache();
	}
}
