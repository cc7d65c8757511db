/*
 * Describes one page's contribution to a TextPager buffer. It holds the page's source offset, its
 * start and end within that page, the derived length (end minus start), and the position where its
 * text begins in the buffer. setSpan overwrites every field so that a span can be reused after a
 * clear.
 */
package com.nd.android.pandareader.listen;

public
final class PageSpan {
    private long offset;
    private int start;
    private int end;
    private int length;

    private int textOffset;

    public PageSpan(long offset, int start, int end, int textOffset) {
        this.offset = offset;
        this.length = end - start;
        this.start = start;
        this.end = end;
        this.textOffset = textOffset;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final void setSpan(long offset, int start, int end, int textOffset) {
        this.offset = offset;

        this.length = end - start;
        this.start = start;
        this.end = end;
        this.textOffset = textOffset;
    }

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getLength() {
        return this.length;
    }

}
