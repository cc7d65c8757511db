/*
 * Checks the HTTP status of a UrlFetcher request. For example, 404 and 503 both give onError(-9,
 * null), while 302 is only logged. A 2xx status with a callback set does nothing.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Reports only 4xx and 5xx responses as error -9 and logs other non-2xx codes.
 */
final class RequestHttpStatusListener extends HttpSessionListener {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	RequestHttpStatusListener(UrlFetcher owner, final String url,
			DownloadCallback dlListener) {
		super(url);
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onHttpStatus(int sessionId, int statusCode) {
		// A 2xx status with a null listener falls through to the later branches; it is neither 4xx
		// nor 5xx, so it is only logged.
		if (statusCode >= 200 && statusCode < 300 && listener != null) {
			// a successful status needs no handling here
		} else if (statusCode / 100 != 4 && statusCode / 100 != 5) {
			LogUtils.debug("sessionId = " + sessionId + ", httpStatus = "
					+ statusCode);
		} else if (listener != null) {
			// Every 4xx and 5xx status maps to the same code, -9, so the exact status is not
			// passed on.
			listener.onError(-9, null);
		}
	}
}
