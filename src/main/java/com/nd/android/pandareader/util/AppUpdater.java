package com.nd.android.pandareader.util;

import android.app.Activity;

import com.nd.android.pandareader.update.UpdateChecker;

/**
 * Starts a version check that the user asked for: not silent, with its hints shown.
 */
public final class AppUpdater {

	public static void checkUpdate(Activity activity) {
		UpdateChecker checker = UpdateChecker.newInstance(activity, false, true);
		if (checker != null) {
			checker.checkUpdate();
		}
	}
}
