/*
 * Keeps a browser-like back and forward history of page numbers. It holds a list plus a 1-based
 * cursor, where position counts the entries up to and including the current one. push appends and
 * advances; goBack and goForward move the cursor and return the entry it lands on, or null at
 * either end. pushTruncatingForward moves the cursor to the end of the list before pushing.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import java.util.LinkedList;

public final class PageNavigator {
	private LinkedList history = null;
	private int position = 0;

	public PageNavigator() {
		this.history = new LinkedList();
	}

	public final void removeLastEntry() {
		int size = this.history.size();
		if ((size > 0) && (this.position == size)) {
			this.position--;
			this.history.remove(size - 1);
		}
	}

	public final synchronized void push(Integer page) {
		// History is capped at 50 entries; once full, the oldest entry is dropped and position is
		// left unchanged.
		if (this.history.size() < 50) {
			this.position++;
			this.history.add(page);
			return;
		}
		this.history.remove();
		this.history.add(page);
	}

	public final Integer goBack() {
		if ((this.history.size() > 1) && (this.position > 1)) {
			this.position -= 1;
			// Example: history [3, 7, 9] at position 3 moves to position 2 and returns list index
			// 1, page 7.
			return (Integer) this.history.get(this.position - 1);
		}
		return null;
	}

	public final void pushTruncatingForward(Integer page) {
		this.position = this.history.size();
		push(page);
	}

	public final Integer goForward() {
		int i = this.history.size();
		if ((i > 1) && (this.position < i)) {
			this.position += 1;
			return (Integer) this.history.get(this.position - 1);
		}
		return null;
	}

	public final boolean canGoBack() {
		int i = this.history.size();
		return (i > 1) && (this.position > 1) && (this.position <= i);
	}

	public final boolean canGoForward() {
		int i = this.history.size();
		return (i > 1) && (this.position > 0) && (this.position < i);
	}

	public final boolean isEmpty() {
		return this.history.isEmpty();
	}

	public final void clear() {
		this.history.clear();
		this.position = 0;
	}
}
