/*
 * Turns a book id into its site number by delegating to ZoneUtils.formatBookId, e.g. "1024" gives
 * 1024.
 */
package com.nd.android.pandareader.zone;

/**
 * Gives the site number a paid chapter is bought from, which goes with the payment.
 */
public final class SiteIdResolver {

	/**
	 * The same number the purchased-chapter queries use for the book (ZoneUtils.formatBookId).
	 */
	public static int getSiteId(String bookId) {
		return ZoneUtils.formatBookId(bookId);
	}
}
