/*
 * Delayed-hide timer for BrightnessRegulator: only message 1635 calls hide, and any other what is
 * ignored, so other messages on this handler never close the panel.
 */
package com.nd.android.pandareader.common;

import android.os.Handler;
import android.os.Message;

/**
 * The brightness panel's handler: message 1635, posted by the controls with a delay, hides the
 * panel.
 */
final class BrightnessHideHandler extends Handler {

	final BrightnessRegulator regulator;

	BrightnessHideHandler(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1635) {
			regulator.hide();
		}
	}
}
