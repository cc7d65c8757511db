/*
 * Appends every text chunk of an executeRequest response to the StringBuilder that
 * ResponseCompletionListener passes on when the request ends.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

final class StringAppender implements StringListener {

	final UrlFetcher owner;
	private final StringBuilder sb;

	StringAppender(UrlFetcher owner, StringBuilder sb) {
		this.owner = owner;
		this.sb = sb;
	}

	@Override
	public final void onString(int networkAgentContextId,
			String responseString) {
		sb.append(responseString);
	}
}
