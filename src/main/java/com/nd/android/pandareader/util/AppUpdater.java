/*
 * Wraps UpdateChecker.newInstance with both flags set to true and runs the check. When newInstance
 * returns null nothing happens, and the caller gets no sign of it.
 */
package com.nd.android.pandareader.util;

import android.app.Activity;

import com.nd.android.pandareader.update.UpdateChecker;

/**
 * Starts a version check that the user asked for: with its waiting indicator and its messages
 * shown (UpdateChecker's second argument; the shelf's own periodic check passes false), and its
 * hints.
 */
public final class AppUpdater {

	public static void checkUpdate(Activity activity) {
		UpdateChecker checker = UpdateChecker.newInstance(activity, true, true);
		if (checker != null) {
			checker.checkUpdate();
		}
	}
}
