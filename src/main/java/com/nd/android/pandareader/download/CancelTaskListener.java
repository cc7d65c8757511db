/*
 * Dialog click listener that sends a removal request to the bound download service for the task at
 * the manager's selected position. It passes that task's retry count and checksum, and any
 * exception from the call is logged rather than thrown.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

import com.nd.android.pandareaderlib.util.LogUtils;

final class CancelTaskListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		try
		{
				manager.updateBinder.onTaskRemoved(
					((DownloadData)manager.downloadList.get(manager.selectedPosition))
							.getRetryCount(),
					((DownloadData)manager.downloadList.get(manager.selectedPosition))
							.getChecksum());
		}
		catch (Exception remoteexception)
		{
			LogUtils.error(remoteexception);
		}
	}

	CancelTaskListener(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
