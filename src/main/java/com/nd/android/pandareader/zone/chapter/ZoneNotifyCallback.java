/*
 * DownloadDialogFactory calls onNotify from the prompt's buy-later button.
 */
package com.nd.android.pandareader.zone.chapter;

/**
 * Told when the purchase prompt is closed without buying.
 */
public interface ZoneNotifyCallback {
	void onNotify();
}
