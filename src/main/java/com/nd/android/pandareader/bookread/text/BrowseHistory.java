/*
 * Keeps a back/forward history of page positions, at most 50 entries, with position as a 1-based
 * pointer to the current entry and 0 when the history is empty.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.LinkedList;

/**
 * 书籍浏览历史
 */
public final class BrowseHistory {

    private LinkedList<PagePosition> entries = null;

    private int position = 0;
    
    private boolean changed = false;

    public BrowseHistory() {
        entries = new LinkedList<PagePosition>();
    }

    /**
     * Moves the pointer back one and returns that entry: position 3 becomes 2 and entries.get(1)
     * is returned; at position 1 or lower it returns null and leaves the pointer alone.
     */
    public final PagePosition back() {
        if (entries.size() > 1 && position > 1) {
            PagePosition pos;
            pos = entries.get(--position - 1);
            return pos;
        } else {
            return null;
        }
    }

    /**
     * Appends after the last entry, not after the current one, so entries ahead of the pointer are
     * kept; at 50 entries the oldest is dropped and position is not changed.
     */
    public synchronized final void push(PagePosition position) {
        if (entries.size() < 50) {
            this.position++;
            entries.add(position);
        } else {
            entries.remove();
            entries.add(position);
        }
        changed = true;
    }

    public final PagePosition forward() {
        int size = entries.size();
        if (size > 1 && position < size) {
            PagePosition pos;
            pos = entries.get(++position - 1);
            return pos;
        } else {
            return null;
        }
    }

    /**
     * Puts the pointer on the new entry: with 4 entries position becomes 4 and push makes it 5;
     * with 50 stored it stays 50, which is the new last entry.
     */
    public final void pushAndSeek(PagePosition position) {
        this.position = entries.size();
        push(position);
    }

    public final boolean hasPrevious() {
        int size = entries.size();
        return size > 1 && position > 1 && position <= size;
    }

    public final boolean hasNext() {
        int size = entries.size();
        return size > 1 && position > 0 && position < size;
    }

    public final boolean isEmpty() {
        return entries.isEmpty();
    }

    public final void clear() {
        entries.clear();
        position = 0;
    }

}
