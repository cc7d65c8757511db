package com.nd.android.pandareader.download;

import com.nd.httpclient.ConnectListener;

/**
 * Connect events are deliberately ignored for this request type.
 */
final class NoOpProgressListener implements ConnectListener {

	final UrlFetcher owner;

	NoOpProgressListener(UrlFetcher _owner) {
		owner = _owner;
	}

	@Override
	public final void onConnect(int sessionId, int statusCode) {}
}
