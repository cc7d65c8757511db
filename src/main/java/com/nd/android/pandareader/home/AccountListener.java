/*
 * Handles a tap on a menu item: a signed-in user goes straight to the favorites action, and anyone
 * else is sent to the login screen first.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

final class AccountListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;

	AccountListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {	
		if (SessionManager.isLoggedIn()) {
			NdActionHelper.openFavorite(activity);

		} else {
			Intent intent = new Intent(activity, UserLoginActivity.class);
			// Started for a result, so the login outcome comes back to the home activity under
			// request code 1230.
			activity.startActivityForResult(intent, 1230);
		}
	}
}
