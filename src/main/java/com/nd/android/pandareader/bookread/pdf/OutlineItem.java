/*
 * Plain holder for one outline entry: three final fields come from PdfParser.getOutline, and four
 * mutable ones are filled later.
 */
package com.nd.android.pandareader.bookread.pdf;

/**
 * One entry of a PDF outline: its title, depth (0 for top level) and target page. OutlineData
 * fills in the parent, the child flag, the expanded state and the index.
 */
public final class OutlineItem
{
	public final int level;
	public final String title;
	/**
	 * -1 when getOutline finds no destination page for the entry.
	 */
	public final int pageIndex;
	public OutlineItem parentItem;
	public boolean hasSubItem;
	public boolean isExpanded;
	public int outlineIndex;

	public OutlineItem(int level, String title, int pageIndex)
	{
		this.level = level;
		this.title = title;
		this.pageIndex = pageIndex;
	}
}
