/*
 * Download button of ZineDialogActivity's push dialog, reading from VersionCheckThread's shared
 * pending list.
 */
package com.nd.android.pandareader.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nd.android.pandareader.zone.PushItem;
import com.nd.android.pandareader.zone.VersionCheckThread;

/**
 * The push dialog's download button: the first pending item's address is opened for download,
 * and the dialog and its activity close.
 */
final class NotifyDownloadClickListener implements DialogInterface.OnClickListener {

	final ZineDialogActivity activity;

	NotifyDownloadClickListener(ZineDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the first pending item is used, and the list must not be empty when the button is
		// pressed.
		String url = ((PushItem) VersionCheckThread.pendingUpdates.get(0)).getUrl();
		// A null or empty address opens nothing, but the dialog and the activity still close.
		if (url != null && url.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		dialog.dismiss();
		activity.finish();
	}
}
