/*
 * Plain holder with public fields and no checks; fileInfo is an untyped Object.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * A book picked for sharing: its file name and the file's details.
 */
public final class BookEntry {
	public String name;
	public Object fileInfo;
}
