package com.nd.android.pandareaderlib.file;

/**
 * A book file read in paragraphs with the offsets of their characters.
 */
public interface BookFile {

	/** The next paragraph with its characters' offsets, moving past it; null at the end. */
	CharOffsetTable readCharTable();
}
