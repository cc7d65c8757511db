package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

/**
 * Collects streamed text for file downloads.
 */
final class TextAppender implements StringListener {

	final UrlFetcher owner;
	private final StringBuilder sb;

	TextAppender(UrlFetcher _owner, StringBuilder sb0) {
		owner = _owner;
		sb = sb0;
	}

	@Override
	public final void onString(int networkAgentContextId,
			String responseString) {
		// Chunks are appended in the order they arrive.
		sb.append(responseString);
	}
}
