/*
 * Index pairs name a book's start and drop cells. The host decides whether a drop is allowed
 * before committing it, and decides what a tap or an aborted drag does.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The shelf a dragged book moves on: its table and edit panel, its page size, and what it does
 * when a book is tapped, moved or let go.
 */
public interface FlowListener {
	BookShelfTableLayout getShelfLayout();

	View getEditPanel();

	int getPageSize();

	boolean isOnlyPage();

	boolean canMoveBook(int fromIndex, int toIndex);

	void commitMove(int fromIndex, int toIndex);

	void moveBook(int fromIndex, int toIndex);

	void onBookTapped(View view);

	void onDragAborted();
}
