/*
 * Click handler for a row's state icon: the task's current priority picks which command goes to
 * the bound service. Priority 0 (downloading) sends onTaskStarted, which the service handles as a
 * pause. Priority 1 (paused) sends onTaskInfo, which starts the task again, and 3 (waiting) sends
 * onTaskWaiting. Priority 2 and any other value do nothing, and remote failures are logged.
 */
package com.nd.android.pandareader.download;

import android.os.RemoteException;
import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;

final class DownloadStateClickListener implements android.view.View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		// The id is the row position set by the adapter's setId, so it indexes downloadList
		// directly.
		int clickId = view.getId();
		switch (((DownloadData)manager.downloadList.get(clickId)).getPriority()
				)
		{
		case 0:
			try
			{
				manager.updateBinder.onTaskStarted(
						((DownloadData)manager.downloadList.get(clickId)).getRetryCount(),
						((DownloadData)manager.downloadList.get(clickId)).getChecksum());
			}
			catch (RemoteException remoteexception1)
			{
				LogUtils.error(remoteexception1);
			}
			break;

		case 1:
			try
			{
				manager.updateBinder.onTaskInfo(
						((DownloadData)manager.downloadList.get(clickId)).getRetryCount(),
						((DownloadData)manager.downloadList.get(clickId)).getChecksum(),
						((DownloadData)manager.downloadList.get(clickId)).getMimeType(),
						((DownloadData)manager.downloadList.get(clickId)).getUrl());
			}
			catch (RemoteException remoteexception2)
			{
				LogUtils.error(remoteexception2);
			}
			break;

		case 2:
		default:
			break;

		case 3:
			try
			{
				manager.updateBinder.onTaskWaiting(((DownloadData)manager.downloadList.get(clickId)).getRetryCount(),
						((DownloadData)manager.downloadList.get(clickId)).getChecksum());
			}
			catch (RemoteException remoteexception)
			{
				LogUtils.error(remoteexception);
			}
			break;
		}
	}

	DownloadStateClickListener(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
