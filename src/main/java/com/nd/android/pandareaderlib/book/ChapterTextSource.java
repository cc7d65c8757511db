package com.nd.android.pandareaderlib.book;

/**
 * A book's text divided into chapters.
 */
public interface ChapterTextSource {

	/** The index, in characters, of a byte offset within the chapter's text. */
	int getCharIndex(int chapter, long offset);
}
