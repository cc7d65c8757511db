/*
 * Force-hides the soft keyboard on the registration screen, then posts message 1000 to the
 * activity's handler with a 150 ms delay.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class RegisterBackClickListener implements View.OnClickListener
{
	final UserRegisterActivity activity;
	
	RegisterBackClickListener(UserRegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		ReaderUtils.hideSoftKeyboardForced(activity);
		activity.handler.sendEmptyMessageDelayed(1000,150);
	}
}
