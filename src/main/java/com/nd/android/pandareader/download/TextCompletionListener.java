/*
 * Ends a downloadWithRetry request and logs every final status. Status 0 gives the
 * DownloadCallback onSuccess with Integer 0 and the collected text, and other statuses give
 * onError with that status. The cache is reset and the session released in all cases.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.StatusListener;

final class TextCompletionListener implements StatusListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;
	private final StringBuilder sb;

	TextCompletionListener(UrlFetcher owner, DownloadCallback listener,
			StringBuilder sb) {
		this.owner = owner;
		this.listener = listener;
		this.sb = sb;
	}

	@Override
	public final void onStatus(int networkAgentContextId, int status) {
		LogUtils.debug("sessionId = " + networkAgentContextId
				+ ", errorCode = " + status);
		if (listener != null) {
			if (status == 0) {
				listener.onSuccess(Integer.valueOf(0), sb.toString());
			} else {
				listener.onError(status, null);
			}
		}
		owner.resetCache();
		DownloadClient.releaseSession(networkAgentContextId);
	}
}
