package com.nd.android.pandareaderlib.file;

import com.nd.android.pandareaderlib.book.BookInfo;

/**
 * Reads a text book in blocks of lines, for a search that runs through the whole file; tells the
 * charset a text file is written in.
 */
public final class PageFetcher extends BookInfo {

	/** The number of characters a block holds at least, unless the file ends first. */
	private static final int BLOCK_CHARS = 8192;

	public PageFetcher(String path) {
		super(path, 0L);
	}

	/** The charset code of the text file (BookInfo's CHARSET_ codes). */
	public static int getCharsetCode(String path) {
		BookInfo book = new BookInfo(path, 0L);
		int charset = book.getCharset();
		book.close();
		return charset;
	}

	/** The next whole lines from where reading stands, or null at the end of the file. */
	public StringBuffer readBlock() {
		StringBuffer block = null;
		String line;
		while ((block == null || block.length() < BLOCK_CHARS) && (line = readLine()) != null) {
			if (block == null) {
				block = new StringBuffer();
			}
			block.append(line);
		}
		return block;
	}
}
