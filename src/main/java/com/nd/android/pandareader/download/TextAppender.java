/*
 * Appends every text chunk of a downloadWithRetry response to the StringBuilder that
 * TextCompletionListener reads once the final status arrives.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

final class TextAppender implements StringListener {

	final UrlFetcher owner;
	private final StringBuilder sb;

	TextAppender(UrlFetcher owner, StringBuilder sb) {
		this.owner = owner;
		this.sb = sb;
	}

	@Override
	public final void onString(int networkAgentContextId,
			String responseString) {
		sb.append(responseString);
	}
}
