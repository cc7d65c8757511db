/*
 * Passes a downloaded package file's path to ReaderUtils.installApk, to be installed from the
 * given activity.
 */
package com.nd.android.pandareader.download;

import android.app.Activity;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Installs a downloaded app.
 */
final class ApkInstaller {

	static void install(Activity activity, String path) {
		ReaderUtils.installApk(activity, path);
	}
}
