/*
 * Converts the four margin settings, stored in dp, to pixels, read fresh on each call; the Rect
 * holds margins, not coordinates, so right and bottom are sizes, not positions.
 */
package com.nd.android.pandareader.common;

import android.graphics.Rect;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;

/**
 * The reading page's margins the user set, in pixels.
 */
public final class ReaderPadding {

	public static Rect getPaddingRect() {
		AppSettings s = AppSettings.getInstance();
		return new Rect(ReaderUtils.dpToPixels(s.getPaddingLeft()), ReaderUtils.dpToPixels(s.getPaddingTop()),
				ReaderUtils.dpToPixels(s.getPaddingRight()), ReaderUtils.dpToPixels(s.getPaddingBottom()));
	}
}
