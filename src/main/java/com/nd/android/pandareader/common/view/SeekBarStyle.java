/*
 * Sets a seek bar's thumb offset to half the thumb's intrinsic width. A null bar or a missing
 * thumb is left alone.
 */
package com.nd.android.pandareader.common.view;

import android.widget.SeekBar;

/**
 * Gives a reader's seek bar its look: the thumb sits inside the track's ends.
 */
public final class SeekBarStyle {

	public static void apply(SeekBar seekBar) {
		if (seekBar != null && seekBar.getThumb() != null) {
			seekBar.setThumbOffset(seekBar.getThumb().getIntrinsicWidth() / 2);
		}
	}
}
