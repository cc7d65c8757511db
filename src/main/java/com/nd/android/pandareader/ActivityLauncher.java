/*
 * Wraps startActivityForResult: the result comes back to the calling activity's onActivityResult
 * with the same request code, and null extras are skipped.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity with extras and waits for its result.
 */
public final class ActivityLauncher {

	public static void launch(Activity from, Class target, Bundle extras, int requestCode) {
		Intent intent = new Intent(from, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivityForResult(intent, requestCode);
	}
}
