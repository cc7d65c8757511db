package com.nd.android.pandareader.download;

/**
 * Tells whether the device has a connected network.
 */
public final class NetworkChecker {

	public static boolean isAvailable() {
		return DownloadClient2.isNetworkAvailable();
	}

	public static boolean isConnected() {
		return DownloadClient2.isNetworkAvailable();
	}
}
