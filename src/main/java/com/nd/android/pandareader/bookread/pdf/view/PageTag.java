/*
 * Plain holder tying a page index and size to the rectangle where a child view is placed;
 * RecyclingViewGroup lays children out from these bounds.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.graphics.Rect;

import com.nd.android.pandareader.common.PageSize;

final class PageTag {
	public Rect bounds;
	public int pageIndex;
	public PageSize pageSize;

	public PageTag(int pageIndex, PageSize pageSize, Rect bounds) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.bounds = bounds;
	}
}
