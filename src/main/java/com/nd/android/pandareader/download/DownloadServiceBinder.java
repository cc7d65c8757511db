/*
 * Service connection that, once bound, stores the download service interface in the manager and
 * registers the manager's listener with it. After that, the manager can both send commands and
 * receive updates. A RemoteException is logged.
 */
package com.nd.android.pandareader.download;

import android.os.RemoteException;

import com.nd.android.pandareaderlib.util.LogUtils;

final class DownloadServiceBinder extends DownloadServiceConnection
{
	@Override
	public final void onBound()
	{
		super.onBound();
		try
		{
			manager.updateBinder = getDownloader();
			manager.updateBinder.setCallback(manager.downloadListener);
		}
		catch (RemoteException remoteexception)
		{
			LogUtils.error(remoteexception);
		}
	}

	DownloadServiceBinder(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
