/*
 * One entry of an EPUB table of contents: its title, the content file path, an index, a nesting
 * level (0 by default) and the expanded and child flags used for tree display.
 */
package com.nd.android.pandareader.bookread.epub;

public final class EpubChapterEntry
{

	private String title;

	private String path;

	private int index;

	private int level = 0;

	private boolean expanded = false;

	private boolean child = false;

	EpubChapterEntry()
	{

	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final int getLevel()
	{
		return this.level;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public final boolean isExpanded()
	{
		return expanded;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	public final void setPath(String path)
	{
		// The fragment is cut only when a '#' follows the last dot: "text/ch1.html#s2" becomes
		// "text/ch1.html", while "a#b", which has no dot, is kept whole. A null path throws.
		int dot = path.lastIndexOf('.');
		if (dot != -1)
		{
			int localpart = path.indexOf("#", dot);
			if (localpart != -1)
			{
				this.path = path.substring(0, localpart);
				return;
			}
		}
		this.path = path;
	}

	public final String getPath()
	{
		return this.path;
	}

	public final void setChild(boolean child)
	{
		this.child = child;
	}

	public final boolean isChild()
	{
		return child;
	}
}
