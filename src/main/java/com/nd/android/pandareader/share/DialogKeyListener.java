/*
 * Lets Back close both the share menu dialog and its activity in one step.
 */
package com.nd.android.pandareader.share;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the share menu closes the menu and its transparent activity.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	final ShareMenuActivity activity;

	DialogKeyListener(ShareMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the release of Back is handled, so a single press finishes the activity once.
		// Returning true consumes the event, and other keys return false and keep the dialog's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			activity.finish();
			return true;
		}
		return false;
	}
}
