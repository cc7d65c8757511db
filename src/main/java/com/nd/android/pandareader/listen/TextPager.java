/*
 * Joins the text of consecutive pages into one buffer and keeps a PageSpan for each page. It maps
 * a position in the buffer back to a page and to a position within that page, and finds a position
 * by percentage of words or characters. clear empties the text but keeps the span list, so
 * appendPage reuses old spans; lastIndex, not the list size, marks which spans are valid.
 */
package com.nd.android.pandareader.listen;

import java.util.ArrayList;

public
final class TextPager {
    public ArrayList pages = null;
    /**
     * One flag per buffer character marking whether it counts as a word character; it is filled
     * lazily by positionAt.
     */
    private boolean[] wordFlags = null;
    public StringBuffer text = null;
    /**
     * -1 means the word flags must be recomputed; clear resets it to -1 when the text changes.
     */
    int wordCount = -1;
    /**
     * Index of the last valid span; -1 after construction or clear, even when the list still holds
     * older spans.
     */
    private int lastIndex = -1;

    /**
     * wordPos and readPos form a cursor that positionAt keeps between calls, so successive lookups
     * continue from where the last one stopped.
     */
    int wordPos = 0;
    int readPos = 0;

    public TextPager() {
        this.text = new StringBuffer(512);
        this.wordFlags = new boolean[512];
    }

    /**
     * Returns the first position at or after begPos that is not a full-width space, space, CR or
     * LF. It never moves past the last character, even when that character is blank.
     */
    private int skipBlanks(int begPos) {
        int pos = begPos;
        while (pos < text.length() - 1
                && (text.charAt(pos) == '\u3000'
                        || text.charAt(pos) == ' '
                        || text.charAt(pos) == '\r'
                || text.charAt(pos) == '\n')) {
            pos++;
        }
        return pos;
    }

    /**
     * Adds span lengths in order until the total exceeds pos. With lengths 100 and 80, pos 150
     * gives 100, then 180, so page 1 is returned. A pos beyond every span gives 0, and no span
     * list gives -1.
     */
    public final int pageOf(int pos) {
        if (this.pages != null) {
            int l = 0;
            for (int i = 0; i <= this.lastIndex; i++) {
                l += ((PageSpan) this.pages.get(i)).getLength();
                if (l > pos) {
                    return i;
                }

            }
            return 0;
        }
        return -1;
    }

    /**
     * With isPercent false, percent is a percentage of counted words and the result is the char
     * index of that word after blanks. With isPercent true it is a percentage of characters, e.g.
     * 50 of 400 chars gives 201.
     */
    public final int positionAt(int percent, boolean isPercent) {
        int pos = -1;
        int count = this.text.length();
        // wordFlags starts at 512 entries and is enlarged here when the text is longer.
        if (this.wordCount == -1) {
            if (this.wordFlags.length < count) {
                this.wordFlags = new boolean[count];
            }
            for (int i = 0; i < count; i++) {
                // Characters from a fixed set of blanks and punctuation are not words; any other
                // character is flagged as one and counted.
                if ("\u3000\u300c*_&\u2026\u300d\n\r/:-?. ".indexOf(this.text.charAt(i) + "") == -1) {
                    this.wordFlags[i] = true;
                    this.wordCount++;
                } else {
                    this.wordFlags[i] = false;
                }
            }
        }

        if (!isPercent) {
            // For example, with wordCount 99 and percent 50 the target is 50 * 99 / 100 + 1 = 50.
            int word = percent * this.wordCount / 100 + 1;
            // The scan starts at the saved readPos, so a target that lies before the cursor is not
            // found: the scan runs to the end and returns -1.
            while (readPos < count) {
                if (wordPos == word) {
                    pos = skipBlanks(readPos);
                    return pos;
                }
                if (this.wordFlags[readPos++]) {
                    wordPos++;
                }
            }
            // Once the end is reached, the cursor rewinds so that the next call scans from the
            // start.
            this.readPos = 0;
            this.wordPos = 0;
        } else {
            pos = percent * count / 100 + 1;
        }

        return pos;
    }

    /**
     * Only the text and the counters are reset; spans stay in the list for appendPage to
     * overwrite.
     */
    public final void clear() {
        this.text.delete(0, text.length());
        this.lastIndex = -1;
        this.wordCount = -1;
        this.readPos = 0;
        this.wordPos = 0;
    }

    /**
     * Records the span before appending, so its buffer offset is the text length just before this
     * page's text.
     */
    public final void appendPage(long pageOffset, String text, int begin, int end) {
        if (pages == null) {
            this.pages = new ArrayList(10);
        }
        this.lastIndex++;
        // A span left over from before the last clear is overwritten in place rather than
        // allocating a new one.
        if (this.pages.size() > this.lastIndex) {
            ((PageSpan) this.pages.get(this.lastIndex)).setSpan(pageOffset, begin, end, this.text.length());
        } else {
            final PageSpan s = new PageSpan(pageOffset, begin, end, this.text.length());
            this.pages.add(s);
        }
        this.text.append(text);
    }

    /**
     * Converts a buffer position into a position relative to its page. If the page shares the
     * first page's offset, the first span's start is added back: with start 20, position 30 gives
     * 50. Otherwise, the lengths of earlier spans with a different offset are subtracted: after a
     * 100-char span, position 150 gives 50.
     */
    public final int offsetInPage(int offset) {
        int pageIdx = pageOf(offset);
        int pageOffset = 0;
        if (pages == null) {
            pageOffset = -1;
        } else {
            if (((PageSpan) pages.get(pageIdx)).getOffset() == ((PageSpan) pages.get(0)).getOffset()) {
                pageOffset = -1 * ((PageSpan) pages.get(0)).getStart();
            } else {
                long offset1 = ((PageSpan) this.pages.get(pageIdx)).getOffset();
                for (int i = 0; i < pageIdx; i++) {
                    if (offset1 != ((PageSpan) this.pages.get(i)).getOffset()) {
                        pageOffset += ((PageSpan) this.pages.get(i)).getLength();
                    }
                }
            }
        }
        return offset - pageOffset;
    }

    public final boolean hasPages() {
        return lastIndex != -1;
    }

    public final long lastPageStart() {
        return pageStart(lastIndex);
    }

    /**
     * Returns the page's source offset, or -1 when there are no spans or the index is past
     * lastIndex.
     */
    public final long pageStart(int index) {
        if (this.pages != null && index <= lastIndex) {
            return ((PageSpan) this.pages.get(index)).getOffset();
        }

        return -1;
    }

    public final int lastPageEnd() {
        return this.pages == null ? -1 : ((PageSpan) this.pages.get(lastIndex)).getEnd();
    }
}
