/*
 * Dialog click listener that does nothing on click; the manager it stores is not read by onClick.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		
	}
	NoOpDialogListener(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
