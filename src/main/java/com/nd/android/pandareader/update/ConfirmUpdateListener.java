/*
 * On a dialog click, passes the checker's activity and updateCallback to UpdateManager.a().a. The
 * call is skipped when the activity is null.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

import com.nd.android.smartupdate.UpdateManager;

final class ConfirmUpdateListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;
	
	ConfirmUpdateListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		
		if (owner.activity != null) {
			UpdateManager.a().a(owner.activity, owner.updateCallback);
		}
	}
}
