/*
 * Delegates to NumberUtils.parseInt; SiteIdResolver reuses it, so site numbers and
 * purchased-chapter query ids always agree.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.util.NumberUtils;

/**
 * Helpers of the zone's chapter tasks.
 */
public final class ZoneUtils {

	/**
	 * The task's book id as the number the purchased-chapter queries take for the book (0 when
	 * it is not a number).
	 */
	public static int formatBookId(String bookId) {
		return NumberUtils.parseInt(bookId);
	}
}
