/*
 * Screens each HTTP status of a fetchDocument request, and only 4xx and 5xx codes reach the
 * DownloadCallback, as error -9.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

final class LoggingHttpStatusListener extends HttpSessionListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	LoggingHttpStatusListener(UrlFetcher owner, final String url,
			DownloadCallback dlListener) {
		super(url);
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onHttpStatus(int networkAgentContextId, int statusCode) {
		LogUtils.debug();
		// Integer division picks the class. 404/100 is 4, so it becomes onError(-9). 302/100 is 3,
		// so it is only logged, as is a 200 when no listener is set.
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
