/*
 * A plain mutable holder that readCoverTag fills in place when a cover is known.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * The cover chosen for a book: type 1 the default cover, type 2 one of the shelf's own covers,
 * whose number is in value.
 */
public final class CoverTag {
	public int type;
	public String value;
}
