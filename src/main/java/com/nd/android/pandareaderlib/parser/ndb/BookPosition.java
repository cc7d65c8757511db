/*
 * Built by BookDocument.findPosition and read back by createPageLayer. getIndex and
 * getChapterIndex return the same value, as do getOffset and getBeginOffset. An index of -1 marks
 * a position before the first chapter.
 */
package com.nd.android.pandareaderlib.parser.ndb;

/**
 * A reading position inside a book: the page or chapter index, the offset inside it and the
 * percentage read.
 */
public final class BookPosition {
    private String path;
    private long index;
    private long offset;
    private int percent;

    public BookPosition(String path, long index, long offset, int percent) {
        this.path = path;
        this.index = index;
        this.offset = offset;
        this.percent = percent;
    }

    public final String getPath() {
        return path;
    }

    public final int getIndex() {
        // The long index is narrowed to int, so a value past the int range wraps.
        return (int) index;
    }

    public final long getOffset() {
        return offset;
    }

    public final int getPercent() {
        return percent;
    }

    public final int getChapterIndex() {
        return (int) index;
    }

    public final long getBeginOffset() {
        return offset;
    }
}
