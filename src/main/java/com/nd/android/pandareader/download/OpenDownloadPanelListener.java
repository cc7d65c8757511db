/*
 * Dialog click listener that dismisses the dialog and opens the DownloadPanel activity. It passes
 * the stored DownloadData, cast to Parcelable, under the extra key "download_data".
 */
package com.nd.android.pandareader.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

final class OpenDownloadPanelListener implements DialogInterface.OnClickListener
{
	OpenDownloadPanelListener(Activity activity, DownloadData downloadData)
	{
		this.activity = activity;
		this.data = downloadData;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent intentPanel = new Intent(activity, DownloadPanel.class);
		intentPanel.putExtra("download_data", (Parcelable)data);
		activity.startActivity(intentPanel);
	}

	private final Activity activity;
	private final DownloadData data;
}
