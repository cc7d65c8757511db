package com.nd.android.pandareaderlib.book;

/**
 * A book's text by byte offsets.
 */
public interface TextSource {

	/** The text between two offsets. */
	String getText(long start, long end);

	/** The number of lines between two offsets. */
	int countLines(long from, long to);

	/** True when reading stands at the end of the text. */
	boolean isAtLastPage();
}
