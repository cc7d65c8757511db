/*
 * Moves focus from the password field to the confirm field when the keyboard's Next action fires
 * on the registration screen.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

final class RegisterEditorActionListener implements TextView.OnEditorActionListener
{
	final UserRegisterActivity activity;
	
	RegisterEditorActionListener(UserRegisterActivity activity)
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
					case R.id.input_pwd:
						if (activity.mConfirm != null)
							activity.mConfirm.requestFocus();
						break;
				}
				// Every Next action reports itself as handled, even from other fields, so the
				// TextView's default focus move never runs; other actions return false.
				bProcessed = true;
			} break;
		}

		return bProcessed;
	}
}
