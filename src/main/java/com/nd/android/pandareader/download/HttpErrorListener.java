/*
 * Response listener that logs every HTTP status and treats any 4xx or 5xx as a failure, passing
 * the session's task to the service's error handling with code 5.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

final class HttpErrorListener implements com.nd.httpclient.ResponseListener
{
	@Override
	public final void onHttpStatus(int sessionId, int httpStatus)
	{
		LogUtils.error((new StringBuilder("sessionId")).append(sessionId).append(", httpStatus=").append(httpStatus).toString());
		// Integer division picks the status class: 404 / 100 is 4 and 503 / 100 is 5, while 302 /
		// 100 is 3 and is ignored.
		if (httpStatus / 100 == 4 || httpStatus / 100 == 5)
		{
			// data may be null if the session is gone; it is passed to handleError anyway.
			DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
			DownloadManagerService.handleError(service, data, 5, sessionId);
		}
	}
	HttpErrorListener(DownloadManagerService downloadmanagerservice)
	{
		super();
		service = downloadmanagerservice;
	}

	final DownloadManagerService service;
}
