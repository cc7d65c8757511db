package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.zone.sessionmanage.login.LoginTask2;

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
		new LoginTask2(activity, false).execute();
	}
}
