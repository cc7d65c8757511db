/*
 * Starts a registration from the login screen when clicked. Passing false to NewAccountTask means
 * the registration screen hands the new account back rather than signing in itself.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.zone.sessionmanage.login.NewAccountTask;

/**
 * Opens the registration; the account and password it returns are signed in (see
 * onActivityResult, request code 1).
 */
final class LoginRegisterClickListener implements View.OnClickListener
{
	final UserLoginActivity activity;
	
	LoginRegisterClickListener(UserLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		new NewAccountTask(activity, false).execute();
	}
}
