package com.nd.android.pandareader.bookread.text;

/**
 * Where the reader stands in a book, as the reading history records it: the file, the byte
 * offset, the read percentage and the chapter, plus the chapter offset and page offset of the
 * top of the screen.
 */
final class ReadPosition {

	String path;

	long offset;

	float percent;

	int chapterIndex;

	long chapterOffset;

	int pageOffset;

	final void setChapterOffset(long chapterOffset) {
		this.chapterOffset = chapterOffset;
	}

	final void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}

	final void setPosition(long offset) {
		this.offset = offset;
	}
}
