/*
 * Null-tolerant wrapper around Book.loadById: a null id returns null without any lookup.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.bookread.book.Book;

/**
 * Finds downloaded books.
 */
public final class BookUtils {

	/** The downloaded book with this id, or null. */
	public static Book findBook(String bookId) {
		return bookId == null ? null : Book.loadById(bookId);
	}
}
