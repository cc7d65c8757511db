/*
 * Click listener for the brightness panel's background that calls BrightnessRegulator.keepOpen for
 * any click landing on the panel itself.
 */
package com.nd.android.pandareader.common;

import android.view.View;

/**
 * A click on the brightness panel outside its controls keeps the panel open.
 */
final class PanelClickListener implements View.OnClickListener {

	final BrightnessRegulator regulator;

	PanelClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public final void onClick(View v) {
		regulator.keepOpen();
	}
}
