/*
 * Called by the purchase prompt only on toggles; the box starts checked.
 */
package com.nd.android.pandareader.zone.chapter;

/**
 * Told when the auto purchase switch of the purchase prompt changes.
 */
public interface ZoneAutoPayCallback {
	void onAutoPayChanged(boolean isChecked);
}
