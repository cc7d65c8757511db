/*
 * Gives executeRequest's ResultHandler a connect listener that discards every onConnect report,
 * unlike fetchDocument's forwarding one.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ConnectListener;

final class NoOpProgressListener implements ConnectListener {

	final UrlFetcher owner;

	NoOpProgressListener(UrlFetcher owner) {
		this.owner = owner;
	}

	@Override
	public final void onConnect(int sessionId, int statusCode) {}
}
