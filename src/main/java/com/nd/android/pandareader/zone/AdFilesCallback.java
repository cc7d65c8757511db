/*
 * Reacts to the ad package download: an error clears the updating state, and a success passes the
 * Integer result to AdManager without restarting the timer.
 */
package com.nd.android.pandareader.zone;

final class AdFilesCallback extends com.nd.android.pandareader.download.DownloadCallback {
	@Override
	public final void onError(int errno, Exception e) {
		AdManager.resetUpdating();
	}

	@Override
	public final void onSuccess(Object files, String responseText) {
		AdManager.onPackageDownloaded((Integer) files);
	}
}
