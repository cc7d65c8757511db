/*
 * Reports whether a network is available. Both methods give the same answer, from
 * DownloadClient.isNetworkAvailable.
 */
package com.nd.android.pandareader.download;

/**
 * Tells whether the device has a connected network.
 */
public final class NetworkChecker {

	public static boolean isAvailable() {
		return DownloadClient.isNetworkAvailable();
	}

	public static boolean isConnected() {
		return DownloadClient.isNetworkAvailable();
	}
}
