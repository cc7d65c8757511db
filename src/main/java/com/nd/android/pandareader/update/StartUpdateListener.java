/*
 * On a dialog click, calls UpdateManager.a().a with the checker's activity, its progressCallback
 * and its updateCallback. Nothing happens when the activity is null.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

import com.nd.android.smartupdate.UpdateManager;

final class StartUpdateListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;
	
	StartUpdateListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		
		if (owner.activity != null) {
			UpdateManager.a().a(owner.activity, 
					owner.progressCallback, owner.updateCallback);
		}
	}
}
