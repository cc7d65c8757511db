/*
 * Looks up a package's version code through the application's PackageManager.
 * NameNotFoundException becomes -1, so callers can test whether a package is installed with one
 * comparison.
 */
package com.nd.android.pandareader.util;

import android.content.pm.PackageManager;

import com.nd.android.pandareader.ApplicationInit;

/**
 * Facts about installed packages.
 */
public final class PackageUtils {

	/** The installed version code of the package, or -1 when it is not installed. */
	public static int getVersionCode(String packageName) {
		try {
			return ApplicationInit.appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
