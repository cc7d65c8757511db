/*
 * Immutable set of grid measures, stored exactly as the constructor receives them, with the column
 * count fixed. No value is checked, so a row count of zero gives zero books.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * The measures of the recommendation grid: its rows, its three columns and the size of a cell.
 */
final class BookGridLayout {

	private static final int COLUMN_COUNT = 3;

	private final int rowCount;
	private final int cellWidth;
	private final int rowHeight;
	private final int cellHeight;

	BookGridLayout(int rowCount, int cellWidth, int rowHeight, int cellHeight) {
		this.rowCount = rowCount;
		this.cellWidth = cellWidth;
		this.rowHeight = rowHeight;
		this.cellHeight = cellHeight;
	}

	/** How many books fill the grid. */
	final int getBookCount() {
		// For example, 2 rows of 3 columns hold 6 books.
		return rowCount * COLUMN_COUNT;
	}

	final int getRowCount() {
		return rowCount;
	}

	final int getColumnCount() {
		return COLUMN_COUNT;
	}

	final int getCellWidth() {
		return cellWidth;
	}

	final int getCellHeight() {
		return cellHeight;
	}
}
