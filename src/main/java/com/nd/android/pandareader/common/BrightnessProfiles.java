package com.nd.android.pandareader.common;

/**
 * The device profiles BrightnessSupport checks Build.MODEL against, one per kind of brightness
 * quirk. No device is known to need one, so each profile carries a model name that no device
 * reports and the defaults of its kind.
 */
final class BrightnessProfiles {

	private static final String NO_MODEL = "\u0000";

	/** Devices whose brightness needs both the minimum and the curve corrected. */
	static final BrightnessProfile setting = new BrightnessProfile(NO_MODEL, 0.1F);

	/** Devices whose brightness must not go below a minimum. */
	static final BrightnessProfile brightnessFixProfile = new BrightnessProfile(NO_MODEL, 0.1F);

	/** Devices whose brightness curve is corrected. */
	static final BrightnessProfile curveFixProfile = new BrightnessProfile(NO_MODEL, 0.1F);

	/** Devices whose brightness values are offset. */
	static final BrightnessProfile offsetFixProfile = new BrightnessProfile(NO_MODEL);
}
