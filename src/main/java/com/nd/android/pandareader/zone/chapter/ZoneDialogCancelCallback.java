/*
 * DownloadDialogFactory calls onCancel from the prompt's buy-now button.
 */
package com.nd.android.pandareader.zone.chapter;

/**
 * Told when the purchase prompt is closed to buy.
 */
public interface ZoneDialogCancelCallback {
	void onCancel();
}
