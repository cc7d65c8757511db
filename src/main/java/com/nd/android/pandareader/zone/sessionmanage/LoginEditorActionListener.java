/*
 * Moves focus on the login form's "next" key from the account field to the password field. For the
 * "next" action it reports the event as handled whatever field sent it; all other actions are
 * passed back for default handling.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

final class LoginEditorActionListener implements TextView.OnEditorActionListener
{
	final UserLoginActivity activity;
	
	LoginEditorActionListener(UserLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean bProcessed = false;

		switch (actionId)
		{
			case EditorInfo.IME_ACTION_NEXT:
			{
				switch (v.getId())
				{
					case R.id.input_user:
						if (activity.mPwd != null)
							activity.mPwd.requestFocus();
						break;
				}
				// Set for every "next" action, so the default focus search never runs, even from
				// fields other than the account field.
				bProcessed = true;
			} break;
		}

		return bProcessed;
	}
}
