/*
 * A retry click calls UpdateManager.a().a with the checker's activity and updateCallback, unless
 * the activity is null.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

import com.nd.android.smartupdate.UpdateManager;

final class RetryUpdateListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	RetryUpdateListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	
	public final void onClick(DialogInterface dialog, int which) {
		
		if (owner.activity != null) {
			UpdateManager.a().a(owner.activity, owner.updateCallback);
		}
	}
}
