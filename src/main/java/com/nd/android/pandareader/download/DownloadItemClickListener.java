/*
 * Row click listener for the download list: it records the tapped row as the manager's selected
 * position before opening the operation dialog, so the dialog's actions act on that row.
 */
package com.nd.android.pandareader.download;

import android.view.View;
import android.widget.AdapterView;

final class DownloadItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	@Override
	public final void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		manager.selectedPosition = position;
		DownloadManager.showOperationDialog(manager);
	}
	DownloadItemClickListener(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
