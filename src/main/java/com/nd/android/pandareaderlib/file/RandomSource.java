/*
 * Contract for a positioned reader over one book. A caller seeks to a byte offset or steps
 * paragraph by paragraph, then reads lines from there. getAnchor reports the paragraph reached,
 * and the charset code tells how its bytes are decoded.
 */
package com.nd.android.pandareaderlib.file;

import java.io.File;
import java.io.IOException;

/**
 * An open book file read a paragraph at a time. Positions are byte offsets in the file.
 */
public interface RandomSource {

	/** Moves to the byte pos (exact), or to the start of the paragraph that holds it. */
	void seek(long pos, boolean exact) throws IOException;

	/**
	 * The current byte offset, in the same units that seek takes.
	 */
	long getPosition() throws IOException;

	/** The number of bytes the text takes. */
	long length() throws IOException;

	long getLength() throws IOException;

	long getFileLength() throws IOException;

	long getSize();

	long getLimit();

	/** The charset of the text: one of BookInfo's CHARSET_ codes. */
	int getCharset();

	/** The offset of the paragraph reading stands in. */
	long getAnchor();

	long getStartOffset();

	long getEndOffset();

	/** Moves to the start of the paragraph before the one reading stands in; false at the start. */
	boolean previousParagraph();

	/** Moves to the start of the next paragraph; false at the end. */
	boolean nextParagraph();

	/** Reads the rest of the line; null at the end. */
	String readLine() throws IOException;

	String getPath();

	String getName();

	File getFile();

	int getChapter();

	void close();
}
