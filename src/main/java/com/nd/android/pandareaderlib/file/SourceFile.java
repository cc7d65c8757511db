/*
 * Narrows length and getFilePointer of KeyedRandomAccessFile so they throw no checked exception
 * and return 0 on failure. limit reports the same end as length. ChapterSplitter reads its file
 * through this class.
 */
package com.nd.android.pandareaderlib.file;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A book file opened for reading. Its length and position are read without checked exceptions:
 * an unreadable file reads as empty.
 */
public class SourceFile extends KeyedRandomAccessFile {

	public SourceFile(String fileName, String mode) throws FileNotFoundException {
		super(fileName, mode);
	}

	@Override
	public long length() {
		try {
			return super.length();
		} catch (IOException e) {
			return 0L;
		}
	}

	@Override
	public long getFilePointer() {
		try {
			return super.getFilePointer();
		} catch (IOException e) {
			// A failure here reads as position 0, the same value as a true start.
			return 0L;
		}
	}

	/** Where reading ends: the end of the file. */
	public long limit() {
		return length();
	}
}
