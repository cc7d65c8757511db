/*
 * Holds the shared state of a parsed book: the file reader, chapter list, content blocks,
 * metadata, and the position and size of the cover image. Subclasses fill these fields. The
 * constructor only creates the empty reader, lists and ReadPosition, so offsets stays null until
 * it is set.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.io.IOException;
import java.util.ArrayList;

abstract class BookBase {
	protected BinaryFileReader reader;
	protected TocList chapters;
	protected BookType catalog;
	protected String title;
	protected String author;
	protected String publisher;
	protected String language;
	protected ArrayList blocks;
	protected String description;
	protected String filePath;
	protected int pageSize;
	protected ReadPosition readPosition;

	protected String coverPath;
	protected String coverName;
	protected String bookPath;
	public int[] offsets;

	/**
	 * Returns -1 for any index outside offsets instead of throwing.
	 */
	public int getOffset(int chapterIndex) {
		if (chapterIndex < 0 || chapterIndex >= offsets.length) {
			return -1;
		}
		return offsets[chapterIndex];
	}

	public String getBookPath() {
		return bookPath;
	}

	/**
	 * Reopens filePath, so the position starts at 0 and the relative seek lands on the cover
	 * offset. It then copies size bytes to filename plus ".jpg", and returns false when size is
	 * zero or negative.
	 */
	public boolean saveCoverImage(String filename) throws IOException {
		if (!reader.open(filePath)) {
			return true;
		}
		String localFileName = filename + ".jpg";
		reader.seek(readPosition.getOffset(), 1);
		int tmp = readPosition.getSize();
		if (tmp <= 0) {
			return false;
		} else {
			reader.copyToFile(localFileName, readPosition.getSize());
		}
		reader.close();
		return true;
	}

	public int getChapterCount() {
		int nCount = chapters.size();
		if (nCount > 0) {
			return nCount;
		} else {
			return 0;
		}
	}

	public int getTotalCount() {
		return getBlockCount();
	}

	public int getBlockCount() {
		int nCount = blocks.size();
		if (nCount > 0) {
			return nCount;
		} else {
			return 0;
		}
	}

	public TocList getChapters() {
		return chapters;
	}

	public BookType getCatalog() {
		return catalog;
	}

	protected BookBase() {
		this.reader = new BinaryFileReader();
		this.chapters = new TocList();
		this.blocks = new ArrayList();
		this.readPosition = new ReadPosition(this);
	}
}
