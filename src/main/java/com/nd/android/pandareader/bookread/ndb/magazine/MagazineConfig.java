/*
 * Stores magazine reader settings in the private "magazine_config" preferences. These are a "flag"
 * bitmask split into a low group (bits 0x1, 0x2, 0x4) and a high group (0x8, 0x10), plus separate
 * "effect" and "speed" integers. The flag value is cached in memory, while effect and speed are
 * read from preferences on every call.
 */
package com.nd.android.pandareader.bookread.ndb.magazine;

import android.content.Context;
import android.content.SharedPreferences;

public final class MagazineConfig {
	private Context context;
	private int flags = 0;

	public MagazineConfig(Context context) {
		this.context = context;
		// While flags is still 0, this computes 0, sees no change and writes nothing. The stored
		// value is then loaded.
		setLowFlags(false, false, false);
		this.flags = context.getSharedPreferences("magazine_config", Context.MODE_PRIVATE).getInt(
				"flag", 0);
	}

	private static SharedPreferences.Editor openEditor(Context context) {
		return context.getSharedPreferences("magazine_config", Context.MODE_PRIVATE).edit();
	}

	/**
	 * For example, flags 0x13 with flag 0x2 and mask 7 gives (7&2)|(0x13&~7) = 0x12. That differs
	 * from 0x13, so it is committed and true is returned. An unchanged result returns false
	 * without writing.
	 */
	private boolean updateFlags(int flag, int mask) {
		// Replace the bits selected by mask with those of flag
		mask = mask & flag | this.flags & (mask ^ 0xFFFFFFFF);
		if ((this.flags ^ mask) == 0) {
			return false;
		}
		SharedPreferences.Editor editor = openEditor(this.context);
		editor.putInt("flag", mask);
		editor.commit();
		this.flags = mask;
		return true;
	}

	private boolean hasFlag(int flag) {
		return (this.flags & flag) == flag;
	}

	public final int getEffect() {
		return context.getSharedPreferences("magazine_config", Context.MODE_PRIVATE).getInt(
				"effect", 0);
	}

	public final void setEffect(int value) {
		SharedPreferences.Editor editor = openEditor(this.context);
		editor.putInt("effect", value);
		editor.commit();
	}

	/**
	 * Mask 24 (0x18) limits the update to bits 0x8 and 0x10, leaving the low group intact.
	 */
	public final boolean setHighFlags(boolean state1, boolean state2) {
		int count = 0;
		if (state1) {
			count = 0 | 0x8;
		}
		int n = count;
		if (state2) {
			n = count | 0x10;
		}
		return updateFlags(n, 24);
	}

	/**
	 * Mask 7 limits the update to bits 0x1, 0x2 and 0x4, leaving the high group intact.
	 */
	public final boolean setLowFlags(boolean state1, boolean state2,
			boolean state3) {
		int count = 0;
		if (state1) {
			count = 0 | 0x1;
		}
		int n = count;
		if (state2) {
			n = count | 0x2;
		}
		count = n;
		if (state3) {
			count = n | 0x4;
		}
		return updateFlags(count, 7);
	}

	public final int getSpeed() {
		return context.getSharedPreferences("magazine_config", Context.MODE_PRIVATE)
				.getInt("speed", 0);
	}

	public final void setSpeed(int value) {
		SharedPreferences.Editor editor = openEditor(this.context);
		editor.putInt("speed", value);
		editor.commit();
	}

	/**
	 * Returns the low group as a value from 0 to 7.
	 */
	public final int getMode() {
		return this.flags & 0x07;
	}

	public final boolean isOptionOne() {
		return hasFlag(0x01);
	}

	public final boolean isOptionTwo() {
		return hasFlag(0x02);
	}

	public final boolean isOptionFour() {
		return hasFlag(0x04);
	}

	public final boolean isOptionEight() {
		return hasFlag(0x08);
	}

	public final boolean isOptionSixteen() {
		return hasFlag(0x10);
	}
}
