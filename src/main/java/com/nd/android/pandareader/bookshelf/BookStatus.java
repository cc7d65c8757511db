/*
 * from and getValue pair with the cloud's attribute through the ordinal, so the order NONE, NEW,
 * SLOP must stay as it is.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * The state of a book on the shelf: nothing to show, newly added, or put aside by a sync.
 */
public enum BookStatus {
	NONE, NEW, SLOP;

	/** The status of the cloud's "new" attribute: "1" is new, "2" put aside, else none. */
	public static BookStatus from(String value) {
		if ("1".equals(value)) {
			return NEW;
		}
		if ("2".equals(value)) {
			return SLOP;
		}
		return NONE;
	}

	/** The value of the cloud's "new" attribute: "0", "1" or "2". */
	public final String getValue() {
		// Example: SLOP has ordinal 2 and writes "2", which from reads back as SLOP.
		return String.valueOf(ordinal());
	}

	public static BookStatus from(boolean isNew) {
		// The boolean form gives only NEW or NONE, never SLOP.
		return isNew ? NEW : NONE;
	}
}
