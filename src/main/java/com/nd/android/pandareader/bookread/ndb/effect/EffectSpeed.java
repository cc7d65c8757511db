/*
 * Maps the stored speed setting to a multiplier. fromValue(2) gives fast with factor 2.0, and
 * fromValue(7) falls back to medium with 1.0.
 */
package com.nd.android.pandareader.bookread.ndb.effect;

/**
 * Speed of the page-turn effects: factor scales the distance an effect moves each frame. The
 * magazine setting stores 0 slow, 1 medium, 2 fast.
 */
public enum EffectSpeed {
	slow(0.5f), medium(1.0f), fast(2.0f);

	public final float factor;

	EffectSpeed(float factor) {
		this.factor = factor;
	}

	/** The speed of a stored setting value; unknown values give medium */
	public static EffectSpeed fromValue(int value) {
		switch (value) {
		case 0:
			return slow;
		case 2:
			return fast;
		default:
			return medium;
		}
	}
}
