/*
 * Feeds a synthetic back-key down event straight to onKeyDown, so the title-bar button runs the
 * screen's own back handling; no key-up event follows.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * The back button of the title bar does what the back key does on that screen.
 */
final class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
