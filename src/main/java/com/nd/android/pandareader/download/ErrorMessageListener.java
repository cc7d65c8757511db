/*
 * String listener from the HTTP client that logs the message and stores it as the auth token of
 * the task running under that session. hasTask later compares against that field; sessions with no
 * task are only logged.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

final class ErrorMessageListener implements com.nd.httpclient.StringListener
{
	@Override
	public final void onString(int sessionId, String errorMessage)
	{
		LogUtils.info(errorMessage);
		DownloadData data = (DownloadData)DownloadManagerService.activeTasks.get(sessionId);
		if (data != null)
		{
			data.setAuthToken(errorMessage);
		}
	}

	ErrorMessageListener(DownloadManagerService downloadmanagerservice)
	{
		super();
		service = downloadmanagerservice;
	}

	final DownloadManagerService service;
}
