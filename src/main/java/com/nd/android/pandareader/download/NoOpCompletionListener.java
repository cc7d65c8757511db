/*
 * Gives downloadWithRetry's ResultHandler a connect listener whose onConnect discards every
 * report.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ConnectListener;

final class NoOpCompletionListener implements ConnectListener {

	final UrlFetcher owner;

	NoOpCompletionListener(UrlFetcher owner) {
		this.owner = owner;
	}

	@Override
	public final void onConnect(int sessionId, int statusCode) {}
}
