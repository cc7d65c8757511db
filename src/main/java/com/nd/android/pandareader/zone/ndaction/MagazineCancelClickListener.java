/*
 * Button handler for the magazine overwrite question; clicking it leaves the magazine and any
 * download untouched.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

import com.nd.android.pandareader.download.DownloadData;

/**
 * Keeps the existing magazine: closes the overwrite question without downloading.
 */
final class MagazineCancelClickListener implements DialogInterface.OnClickListener
{
	final DownloadNdAction action;
	private final DownloadData data;
	
	MagazineCancelClickListener(DownloadNdAction action, DownloadData data)
	{
		this.action = action;
		this.data = data;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Dismissing is all the click does: no download is queued and no message is sent.
		dialog.dismiss();
	}
}
