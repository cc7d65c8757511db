/*
 * Confirm listener for deleting a download, built for either the active-download manager or the
 * finished-download manager. Each constructor sets exactly one of the two fields, and onClick
 * branches on which one is not null.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (achieveManager != null)
		{
			// A finished download: its file is deleted and the list is read again.
			dialog.dismiss();
			DownloadAchieveManager.deleteSelectedItem(achieveManager);
			return;
		}
		// For the active list, button index 0 deletes the selected task; any other index only
		// closes the operation dialog.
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
		achieveManager = null;
	}

	DeleteConfirmListener(DownloadAchieveManager downloadachievemanager)
	{
		super();
		manager = null;
		achieveManager = downloadachievemanager;
	}

	final DownloadManager manager;

	final DownloadAchieveManager achieveManager;
}
