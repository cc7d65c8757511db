/*
 * Finishes a fetchDocument request on its final status. The FetchListener hears onComplete first.
 * The DownloadCallback then gets the buffered Payload and text on status 0, or the status as an
 * error otherwise.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.Payload;
import com.nd.httpclient.StatusListener;

final class CompletionWithCallbackListener implements StatusListener {

	final UrlFetcher owner;
	private final FetchListener callback;
	private final DownloadCallback listener;
	private final Payload p;
	private final StringBuilder sb;

	CompletionWithCallbackListener(UrlFetcher owner,
			FetchListener callback, DownloadCallback listener, Payload p,
			StringBuilder sb) {
		this.owner = owner;
		this.callback = callback;
		this.listener = listener;
		this.p = p;
		this.sb = sb;
	}

	@Override
	public final void onStatus(int networkAgentContextId, int status) {
		if (callback != null) {
			callback.onComplete();
		}
		if (listener != null) {
			if (status == 0) {
				listener.onSuccess(p, sb.toString());
			} else {
				listener.onError(status, null);
			}
		}
		// Runs whatever the status and even with both listeners null, so every completion resets
		// the fetcher's cache and frees the session id.
		owner.resetCache();
		DownloadClient.releaseSession(networkAgentContextId);
	}
}
