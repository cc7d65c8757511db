/*
 * Holds a device model string with a minimum brightness fraction and an integer offset, and
 * matches another profile when its model equals or starts with that profile's model.
 */
package com.nd.android.pandareader.common;

final class BrightnessProfile {
	public String model;
	public float minBrightness;
	public int offset;

	public BrightnessProfile() {
	}

	public BrightnessProfile(String model) {
		this.model = model;
		this.minBrightness = 0.0F;
		this.offset = 155;
	}

	public BrightnessProfile(String model, float minBrightness) {
		this.model = model;
		this.minBrightness = minBrightness;
	}

	@Override
	public final boolean equals(Object o) {
		boolean ret = super.equals(o);
		if ((!ret) && (o != null) && ((o instanceof BrightnessProfile))) {
			BrightnessProfile another = (BrightnessProfile) o;
			// Prefix match: a model "ABC-1" matches a profile whose model is "ABC", but not the
			// other way round.
			ret = (this.model.equals(another.model))
					|| (this.model.startsWith(another.model));
		}
		return ret;
	}
}
