/*
 * Passes each connect report of a fetchDocument request to the caller's FetchListener as onStatus,
 * dropping the session id; with no FetchListener the report is ignored.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ConnectListener;

final class ProgressForwardListener implements ConnectListener {

	final UrlFetcher owner;
	private final FetchListener callback;

	ProgressForwardListener(UrlFetcher owner, FetchListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onConnect(int networkAgentContextId, int connectStatus) {
		if (callback != null) {
			callback.onStatus(connectStatus);
		}
	}
}
