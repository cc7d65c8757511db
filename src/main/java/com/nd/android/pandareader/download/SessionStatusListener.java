/*
 * Connect listener for download sessions. On status 0, the session's task becomes downloading
 * (priority 0), the state is saved and the registered listener gets onStarted. On any other
 * status, it becomes paused (priority 1), is saved as "1", and a short toast reports that the
 * connection failed. Sessions with no task are only logged.
 */
package com.nd.android.pandareader.download;

import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class SessionStatusListener implements com.nd.httpclient.ConnectListener
{
	@Override
	public final void onConnect(int sessionId, int connectStatus)
	{
		LogUtils.info((new StringBuilder("sessionId=")).append(sessionId)
				.append(",connectStatus=").append(connectStatus).toString());
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks
				.get(sessionId);
		if (data != null)
		{
			if (connectStatus == 0)
			{
				data.setPriority(0);
				// The saved state is the priority written as a string, here "0".
				DownloadTaskStore.updateState(ApplicationInit.appContext, data.getRetryCount(),
						data.getChecksum(), (new StringBuilder(String.valueOf(data
								.getPriority()))).toString());
				if (service.callback != null)
				{
					// A failure in the listener is logged, so the state change already saved still
					// stands.
					try
					{
						service.callback.onStarted(data.getRetryCount(), data.getChecksum());
					}
					catch (Exception exception)
					{
						LogUtils.error(exception);
					}
				}
			}
			else
			{
				data.setPriority(1);
				DownloadTaskStore.updateState(ApplicationInit.appContext, data.getRetryCount(),
						data.getChecksum(), "1");
				Toast.makeText(
						service.getBaseContext(),
						service.getText(R.string.common_message_netConnectFail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	SessionStatusListener(DownloadManagerService downloadmanagerservice)
	{
		super();
		service = downloadmanagerservice;
	}

	final DownloadManagerService service;
}
