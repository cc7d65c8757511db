/*
 * Picks brightness corrections for the running device by matching Build.MODEL against the
 * BrightnessProfiles entries, using BrightnessProfile's exact-or-prefix match, and exposes them
 * through getInstance(). toScreenBrightness() in BrightnessRegulator reads the flags, the minimum
 * and the curve.
 */
package com.nd.android.pandareader.common;

import android.os.Build;

public final class BrightnessSupport {
	private BrightnessProfile profile = new BrightnessProfile();
	private boolean brightnessFix;
	private boolean curveFix;
	private boolean offsetFix;

	private BrightnessSupport() {
		this.profile.model = Build.MODEL;
		this.profile.minBrightness = 0.0F;
		this.brightnessFix = false;
		this.curveFix = false;
		this.offsetFix = false;
		// Checks run in order and the first match wins. The setting entry enables both
		// brightnessFix and curveFix; the brightness-fix and curve-fix entries enable only
		// brightnessFix with their minimum; the offset entry sets only the offset.
		if (this.profile.equals(BrightnessProfiles.setting)) {
			this.brightnessFix = true;
			this.curveFix = true;
			this.profile.minBrightness = BrightnessProfiles.setting.minBrightness;
		} else if (this.profile.equals(BrightnessProfiles.brightnessFixProfile)) {
			this.brightnessFix = true;
			this.profile.minBrightness = BrightnessProfiles.brightnessFixProfile.minBrightness;
		} else if (this.profile.equals(BrightnessProfiles.curveFixProfile)) {
			this.brightnessFix = true;
			this.profile.minBrightness = BrightnessProfiles.curveFixProfile.minBrightness;
		} else if (this.profile.equals(BrightnessProfiles.offsetFixProfile)) {
			this.offsetFix = true;
			this.profile.offset = BrightnessProfiles.offsetFixProfile.offset;
		}
	}

	BrightnessSupport(byte unused) {
		this();
	}

	public static BrightnessSupport getInstance() {
		return SupportHolder.setting;
	}

	/**
	 * For a curve-fix match, maps 0–1 onto 0.47–1.0: 0 becomes 0.47 and 0.5 becomes 0.735. Other
	 * devices get the input back unchanged.
	 */
	public final float correctBrightness(float brightness) {
		if (this.profile.equals(BrightnessProfiles.curveFixProfile)) {
			brightness = 0.47F + 0.53F * brightness;
		}
		return brightness;
	}

	public final boolean isBrightnessFix() {
		return this.brightnessFix;
	}

	public final boolean isCurveFix() {
		return this.curveFix;
	}

	public final boolean isOffsetFix() {
		return this.offsetFix;
	}

	/**
	 * Returns 0 unless brightnessFix is set; getOffset() likewise returns 0 unless offsetFix is
	 * set.
	 */
	public final float getMinBrightness() {
		return this.brightnessFix ? this.profile.minBrightness : 0.0F;
	}

	public final int getOffset() {
		return this.offsetFix ? this.profile.offset : 0;
	}
}
