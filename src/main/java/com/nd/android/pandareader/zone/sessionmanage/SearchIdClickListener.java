/*
 * Opens the in-app browser on the password-recovery page when clicked, passing the page in the
 * "code_visit_url" extra that the browser activity reads.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

/**
 * Opens the server's page for finding a forgotten password.
 */
final class SearchIdClickListener implements View.OnClickListener
{
	private static final String FIND_PASSWORD_URL = "http://service.example/session/findpassword";

	final UserLoginActivity activity;
	
	SearchIdClickListener(UserLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", FIND_PASSWORD_URL);
		activity.startActivity(intent);
	}
}
