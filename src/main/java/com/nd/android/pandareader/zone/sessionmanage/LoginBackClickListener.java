/*
 * Hides the keyboard from the login screen's password field, then posts message 1000 with a 150 ms
 * delay to the activity's LoginHandler, which finishes the screen.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class LoginBackClickListener implements View.OnClickListener
{
	final UserLoginActivity activity;
	
	LoginBackClickListener(UserLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		ReaderUtils.hideSoftKeyboard(activity.mPwd);
		activity.mHandler.sendEmptyMessageDelayed(1000, 150);
	}
}
