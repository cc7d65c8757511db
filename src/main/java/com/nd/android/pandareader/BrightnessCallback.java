/*
 * Receives screen broadcasts and calls the activity: resetPreferences when the screen goes off,
 * savePreferences when it comes on.
 */
package com.nd.android.pandareader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Follows the screen going off and on: while it is off the system's own settings (brightness,
 * timeout) are put back; when it comes on unlocked the reader's settings apply again.
 */
final class BrightnessCallback extends BroadcastReceiver {

	final BaseActivity activity;

	BrightnessCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			activity.resetPreferences();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && !ReaderUtils.isKeyguardLocked(context)) {
			activity.savePreferences();
		}
	}
}
