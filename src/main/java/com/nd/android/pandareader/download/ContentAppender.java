/*
 * Appends each response text chunk of a fetchDocument request to the StringBuilder that
 * CompletionWithCallbackListener later hands on.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

final class ContentAppender implements StringListener {

	final UrlFetcher owner;
	private final StringBuilder sb;

	ContentAppender(UrlFetcher owner, StringBuilder sb) {
		this.owner = owner;
		this.sb = sb;
	}

	@Override
	public final void onString(int networkAgentContextId,
			String responseString) {
		sb.append(responseString);
	}
}
