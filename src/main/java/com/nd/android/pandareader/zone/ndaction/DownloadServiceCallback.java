/*
 * ServiceConnection given when the download service is bound. When the binding arrives, the
 * DownloadData fixed at construction is passed to the service's helper as a new task.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareader.download.DownloadServiceStub;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Once the download service is bound, hands it the download.
 */
final class DownloadServiceCallback implements ServiceConnection
{
	final DownloadClickListener listener;
	private final DownloadData data;

	DownloadServiceCallback(DownloadClickListener listener, DownloadData data)
	{
		this.listener = listener;
		this.data = data;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		try
		{
			// If fromBinder gives null, the task is dropped quietly. Any exception from the
			// conversion or from onTaskAdded is logged and swallowed, so this callback never
			// throws.
			DownloadHelper binder = DownloadServiceStub.fromBinder(service);
			if (binder != null)
			{
				binder.onTaskAdded(data);
			}
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
	}
}
