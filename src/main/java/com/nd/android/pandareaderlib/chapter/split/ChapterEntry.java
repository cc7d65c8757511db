/*
 * Built by ChapterSplitter.split for each title line that matches. Both fields are final, so an
 * entry never changes after the split.
 */
package com.nd.android.pandareaderlib.chapter.split;

/**
 * A chapter found in a text file: its title (b) and the byte offset where it starts (f).
 */
public final class ChapterEntry {

	/** The chapter's title line. */
	public final String b;

	/** The offset of the title line in the file. */
	public final long f;

	public ChapterEntry(String title, long offset) {
		this.b = title;
		this.f = offset;
	}
}
