/*
 * Immutable value: every field is final and set once by the constructor, and the getters return
 * them unchanged. No checks are made, so a pageIndex beyond totalPages or a negative count is
 * stored as given.
 */
package com.nd.android.pandareader.zone.novelzone;

/**
 * Where a chapter stands in its book's paged catalog: the catalog page, the chapters per page,
 * the number of pages and of chapters, and the book.
 */
public final class PageInfo {

	private final int pageIndex;
	private final int pageSize;
	private final int totalPages;
	private final int totalCount;
	private final String bookId;

	public PageInfo(int pageIndex, int pageSize, int totalPages, int totalCount, String bookId) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.totalPages = totalPages;
		this.totalCount = totalCount;
		this.bookId = bookId;
	}

	public final int getPageIndex() {
		return pageIndex;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final int getTotalPages() {
		return totalPages;
	}

	public final int getTotalCount() {
		return totalCount;
	}

	public final String getBookId() {
		return bookId;
	}
}
