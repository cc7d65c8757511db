package com.nd.android.pandareader.download;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Item 0 in the operation dialog is delete; any other choice just closes it.
		if (which == 0)
		{
			manager.operationDialog.dismiss();
			DownloadManager.deleteSelectedTask(manager);
		}
		else
		{
			manager.operationDialog.dismiss();
		}
	}

	DeleteConfirmListener(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
