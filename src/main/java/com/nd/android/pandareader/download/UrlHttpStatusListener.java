/*
 * Screens HTTP status codes for downloadWithRetry, and 4xx and 5xx are reported to the
 * DownloadCallback as error -9.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

final class UrlHttpStatusListener extends HttpSessionListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	UrlHttpStatusListener(UrlFetcher owner, final String url,
			DownloadCallback dlListener) {
		super(url);
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onHttpStatus(int networkAgentContextId, int statusCode) {
		// With a listener, 201 is ignored. 301 gives 301/100 = 3 and is only logged, as is any 2xx
		// without a listener. 500/100 = 5 calls onError(-9).
		if (statusCode >= 200 && statusCode < 300 && listener != null) {
			// a successful status needs no handling here
		} else if (statusCode / 100 != 4 && statusCode / 100 != 5) {
			LogUtils.debug("sessionId = " + networkAgentContextId
					+ ", httpStatus = " + statusCode);
		} else if (listener != null) {
			listener.onError(-9, null);
		}
	}
}
