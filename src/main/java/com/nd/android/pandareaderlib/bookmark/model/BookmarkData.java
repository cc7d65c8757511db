/*
 * Read-only view of a bookmark's four positions; the book offset is a long and the other three are
 * ints.
 */
package com.nd.android.pandareaderlib.bookmark.model;

/**
 * A saved reading position: the offset in the book, the offset within its section, the offset
 * of the character shown first, and the chapter.
 */
public interface BookmarkData {

	long getLocation();

	int getSectOffset();

	int getActualOffset();

	int getChapterIndex();
}
