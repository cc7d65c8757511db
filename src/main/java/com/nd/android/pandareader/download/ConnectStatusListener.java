/*
 * Handles the end of a connection reported by the HTTP client. It looks up the task running under
 * the session id: a result of 0 starts a DownloadFinishTask for it, and any other result goes to
 * the service's error handling. The session's connection is removed from the client in every case,
 * even when no task is found.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.NetworkClient;

final class ConnectStatusListener implements com.nd.httpclient.StatusListener
{
	@Override
	public final void onStatus(int sessionId, int connectResult)
	{
		DownloadData data = (DownloadData)DownloadManagerService.activeTasks.get(sessionId);
		if (data != null)
		{
			if (connectResult == 0)
			{
				(new DownloadFinishTask(this, data, sessionId)).execute(new String[0]);
			}
			else
			{
				DownloadManagerService.handleError(service, data, connectResult, sessionId);
			}
		}
		NetworkClient.getInstance();
		NetworkClient.removeConnection(sessionId);
	}
	ConnectStatusListener(DownloadManagerService downloadmanagerservice)
	{
		super();
		service = downloadmanagerservice;
	}

	final DownloadManagerService service;
}
