/*
 * Pairs a link's area with its target page; PdfParser.getPageLinks builds it, and PageView scales
 * the area by its own size when drawing link marks.
 */
package com.nd.android.pandareader.bookread.pdf;

import android.graphics.RectF;

/**
 * A link on a PDF page: its area in page points (origin at the top left) and the page it goes
 * to.
 */
public final class LinkInfo
{
	public final RectF rect;
	public final int pageIndex;

	public LinkInfo(RectF rect, int pageIndex)
	{
		this.rect = rect;
		this.pageIndex = pageIndex;
	}
}
