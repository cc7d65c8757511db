/*
 * Base for response listeners that learn a request's HTTP status. Each one keeps the url it was
 * made for, which subclasses may read.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ResponseListener;

/**
 * Told the HTTP status of a request's response; keeps the url the request was sent to.
 */
public abstract class HttpSessionListener implements ResponseListener {

	protected final String url;

	protected HttpSessionListener(String url) {
		this.url = url;
	}

	public abstract void onHttpStatus(int sessionId, int httpStatus);
}
