package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

/**
 * Accumulates streamed response text into the shared builder.
 */
final class StringAppender implements StringListener {

	final UrlFetcher owner;
	private final StringBuilder sb;

	StringAppender(UrlFetcher _owner, StringBuilder sb0) {
		owner = _owner;
		sb = sb0;
	}

	@Override
	public final void onString(int networkAgentContextId,
			String responseString) {
		// Chunks are appended in the order they are delivered.
		sb.append(responseString);
	}
}
