/*
 * On click, passes the checker's activity, progressCallback and updateCallback to UpdateManager.
 * The click does nothing once the checker has no activity.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

import com.nd.android.smartupdate.UpdateManager;

final class DownloadClickListener implements
		DialogInterface.OnClickListener {
	DownloadClickListener(UpdateChecker parent) {
		this.owner = parent;
	}

	final UpdateChecker owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (null != this.owner.activity) {
			UpdateManager.a()
			.a(this.owner.activity, this.owner.progressCallback,
					this.owner.updateCallback);
		}
	}
}
