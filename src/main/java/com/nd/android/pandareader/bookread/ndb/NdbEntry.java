/*
 * A plain holder with one public mutable field, which is null until it is set.
 */
package com.nd.android.pandareader.bookread.ndb;

/**
 * A named entry of an NDB book list; lists of them sort by name.
 */
public final class NdbEntry {
	public String name;
}
