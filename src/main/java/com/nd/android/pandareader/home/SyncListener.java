/*
 * On a menu tap a signed-in user goes to the synced shelf; otherwise the login screen opens first.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

final class SyncListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;
	
	SyncListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {
		if (SessionManager.isLoggedIn()) {
	
			SynchroManager.openSynchroShelf(activity);
		} else {
	
			Intent intent = new Intent(activity, UserLoginActivity.class);
			// Request code 1240 lets this login result be told apart from the 1230 login that
			// AccountListener starts.
			activity.startActivityForResult(intent, 1240);
		}
	}
}
