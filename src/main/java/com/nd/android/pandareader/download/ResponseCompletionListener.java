/*
 * Ends an executeRequest call on its final status. Status 0 delivers the filled Payload and the
 * accumulated text to the DownloadCallback as success, and any other status is delivered as an
 * error code. Afterwards the cache is reset and the session released, even when there is no
 * listener.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.Payload;
import com.nd.httpclient.StatusListener;

final class ResponseCompletionListener implements StatusListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;
	private final Payload p;
	private final StringBuilder sb;

	ResponseCompletionListener(UrlFetcher owner, DownloadCallback listener,
			Payload p, StringBuilder sb) {
		this.owner = owner;
		this.listener = listener;
		this.p = p;
		this.sb = sb;
	}

	@Override
	public final void onStatus(int networkAgentContextId, int status) {
		if (listener != null) {
			if (status == 0) {
				listener.onSuccess(p, sb.toString());
			} else {
				listener.onError(status, null);
			}
		}
		owner.resetCache();
		DownloadClient.releaseSession(networkAgentContextId);
	}
}
