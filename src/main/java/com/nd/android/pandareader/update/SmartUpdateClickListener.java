/*
 * On click, passes the checker's activity and updateCallback, without the progress callback, to
 * UpdateManager; the click does nothing when the checker has no activity.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

import com.nd.android.smartupdate.UpdateManager;

final class SmartUpdateClickListener implements
		DialogInterface.OnClickListener {
	SmartUpdateClickListener(UpdateChecker parent) {
		this.owner = parent;
	}

	final UpdateChecker owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (null != this.owner.activity) {
			UpdateManager.a()
			.a(this.owner.activity,
					this.owner.updateCallback);
		}
	}
}
