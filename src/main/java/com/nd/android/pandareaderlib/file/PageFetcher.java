/*
 * Wraps BookInfo for searches that run through the whole file. An instance opens at offset 0, and
 * readBlock hands out each readLine result as a StringBuffer. getCharsetCode opens a second,
 * short-lived BookInfo only to ask for its charset.
 */
package com.nd.android.pandareaderlib.file;

import com.nd.android.pandareaderlib.book.BookInfo;

/**
 * Reads a text book a paragraph at a time, for a search that runs through the whole file; tells the
 * charset a text file is written in.
 */
public final class PageFetcher extends BookInfo {

	public PageFetcher(String path) {
		// Reading starts at the first byte, so a search covers the whole file.
		super(path, 0L);
	}

	/** The charset code of the text file (BookInfo's CHARSET_ codes). */
	public static int getCharsetCode(String path) {
		BookInfo book = new BookInfo(path, 0L);
		int charset = book.getCharset();
		// Closed before returning, so the probe holds no open file.
		book.close();
		return charset;
	}

	/**
	 * The next paragraph from where reading stands, or null at the end of the file: a match in it is
	 * told by the paragraph's offset and the character's index in it, as the reader opens a place.
	 */
	public StringBuffer readBlock() {
		String line = readLine();
		return line == null ? null : new StringBuffer(line);
	}
}
