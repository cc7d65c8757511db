/*
 * Dialog button handler that, on any button, opens the stored text through DownloadClient.openPath
 * with the stored activity and then dismisses the dialog.
 */
package com.nd.android.pandareader.download;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogActionListener implements
		DialogInterface.OnClickListener {
	private final String text;
	private final Activity activity;

	DialogActionListener(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DownloadClient.openPath(activity, text);
		dialog.dismiss();
	}

}
