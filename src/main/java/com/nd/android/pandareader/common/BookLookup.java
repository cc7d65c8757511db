/*
 * Static helpers that read named parameters out of action URLs with NdActionHelper.extractParam
 * and turn them into app objects.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

/**
 * Finds what an action URL names: the downloaded book of its "bookid", a fresh book info named
 * by its "bookname", the product type of a site.
 */
public final class BookLookup {

	/** The product type of a site. */
	public static final class Site {

		private final int type;

		Site(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/** The type a site id stands for: the id itself when numeric, else 5 (a book). */
	public static Site fromSiteName(String siteName) {
		try {
			// Any failure, a null name included, falls back to type 5: " 12 " gives 12, and "abc"
			// gives 5.
			return new Site(Integer.parseInt(siteName.trim()));
		} catch (Exception e) {
			return new Site(5);
		}
	}

	/** The downloaded book whose id the URL's "bookid" parameter gives, or null. */
	public static Book lookupBook(String url) {
		String bookId = NdActionHelper.extractParam(url, "bookid=");
		// A zero-length parameter gives null without a lookup; otherwise the result is whatever
		// Book.loadById returns.
		return bookId.length() > 0 ? Book.loadById(bookId) : null;
	}

	/** A book info titled with the URL's "bookname" parameter. */
	public static NdbBookInfo lookupInfo(String url) {
		// A new info is always returned; without a name it stays untitled, and a name is
		// URL-decoded before it becomes the title.
		NdbBookInfo info = new NdbBookInfo();
		String name = NdActionHelper.extractParam(url, "bookname=");
		if (name.length() > 0) {
			info.setTitle(UrlUtils.decode(name));
		}
		return info;
	}

	/**
	 * The comic and book lookups both go through lookupInfo and give the same kind of result.
	 */
	public static NdbBookInfo lookupComicInfo(String url) {
		return lookupInfo(url);
	}

	public static NdbBookInfo lookupBookInfo(String url) {
		return lookupInfo(url);
	}

	/** The URL an action hands on, trimmed and with its entities undone. */
	public static String resolveUrl(String url) {
		return UrlUtils.normalizeUrl(url);
	}
}
