package com.nd.android.pandareader.common;

/**
 * Holds the one BrightnessSupport, made when first asked for.
 */
final class SupportHolder {

	static final BrightnessSupport setting = new BrightnessSupport((byte) 0);
}
