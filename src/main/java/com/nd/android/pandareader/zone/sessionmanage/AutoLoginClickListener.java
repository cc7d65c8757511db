/*
 * Toggles the selected state of the login screen's automatic-login control when it is clicked;
 * nothing happens when the control is missing.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.View;

/**
 * Switches automatic login on and off.
 */
final class AutoLoginClickListener implements View.OnClickListener
{
	final UserLoginActivity activity;
	
	AutoLoginClickListener(UserLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (activity.mAutoPwd != null)
		{
			activity.mAutoPwd.setSelected(!activity.mAutoPwd.isSelected());
		}
	}
}
