/*
 * Keeps one shared document outline as a flat array of OutlineItem in page order, rebuilds tree
 * links from each item's level, and answers page and visibility queries against it. toTrim has to
 * run after items are set, because it fills in parentItem, outlineIndex, hasSubItem and
 * isExpanded, and the tree queries read those fields. Every method works on the instance from
 * get(), and clear() drops that instance.
 */
package com.nd.android.pandareader.bookread.pdf;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class OutlineData
{
	private static OutlineData singleton;

	/**
	 * Flat outline in document order; parents must come before their children, since toTrim links
	 * each item only to an earlier one.
	 */
	public OutlineItem[] items;
	public int position;

	/**
	 * Rebuilds outlineItems to hold every level-0 entry plus the children of destItem and of its
	 * ancestors, opening the path to destItem. A parent is flagged expanded only if it is already
	 * in the list, which relies on parents coming earlier in items.
	 */
	public static void asOutlineItemList(ArrayList outlineItems, OutlineItem destItem)
	{
		if (outlineItems != null)
		{
			outlineItems.clear();
			HashSet parentItems = getParentOutlineItems(destItem);
			LogUtils.error(destItem);
			debug(parentItems);
			OutlineData data = OutlineData.get();
			if (data.items != null)
			{
				for (OutlineItem item : data.items)
				{
					if (item != null)
					{
						item.isExpanded = false;
						if (parentItems != null && parentItems.contains(item.parentItem) || item.level == 0)
						{
							outlineItems.add(item);
							if (item.parentItem != null)
							{
								item.parentItem.isExpanded = outlineItems.contains(item.parentItem);
							}
						}
					}
				}
			}
			debug(outlineItems);
		}
	}

	public static void clear()
	{
		singleton = null;
	}

	public static void debug(Collection c)
	{
		LogUtils.debug();
		if (c != null && c.size() > 0)
		{
			for (Iterator iterator = c.iterator(); iterator.hasNext();)
			{
				OutlineItem item = (OutlineItem) iterator.next();
				if (item != null)
				{
					LogUtils.debug(item);
				}
			}
		}
	}
	public static void debug(OutlineItem[] array)
	{
		LogUtils.debug();
		if (array != null && array.length > 0)
		{
			for (OutlineItem item : array)
			{
				if (item != null)
				{
					LogUtils.debug(item);
				}
			}
		}
	}

	public static OutlineData get()
	{
		if (singleton == null)
		{
			singleton = new OutlineData();
		}
		return singleton;
	}

	/**
	 * Returns the last item whose pageIndex is at most pageIndex, stopping at the first entry past
	 * the page. With entries on pages 0, 5 and 9, page 7 gives the page-5 entry, and a negative
	 * page gives null.
	 */
	public static OutlineItem getOutlineItem(int pageIndex)
	{
		OutlineItem ret = null;
		OutlineData data = OutlineData.get();
		if (data.items != null)
		{
			OutlineItem pre;
			for (OutlineItem item : data.items)
			{
				if (item != null)
				{
					pre = item;

					if (pre.pageIndex < pageIndex)
					{
						ret = pre;
					}
					else if (pre.pageIndex == pageIndex)
					{
						ret = pre;
						break;
					}
					else
					{
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Lists the rows under parentItem: its direct children plus the descendants of any listed
	 * child that is expanded and has sub-items. parentItem must not be null. The stack holds the
	 * chain of open ancestors: with A at level 0, expanded B at level 1 and C at level 2 under B,
	 * B is added and pushed, so C matches the top and is added.
	 */
	public static ArrayList getOutlineItems(OutlineItem parentItem)
	{
		ArrayList ret = new ArrayList();
		OutlineData data = OutlineData.get();
		OutlineItem item;
		OutlineItem temp;
		if (data.items != null)
		{
			Stack stack = new Stack();
			stack.push(parentItem);
			for (OutlineItem outlineItem : data.items)
			{
				item = outlineItem;
				if (item != null && item.level > parentItem.level)
				{
					if (item.parentItem == parentItem)// build in the way(if there are continuous items under parent item)
					{
						ret.add(item);
					}
					else if (!stack.isEmpty())
					{
						temp = (OutlineItem) stack.peek();
						if (temp != null && item.parentItem == temp)// next to top
						{
							ret.add(item);
						}
						else
						{
							// Pop entries at the same or a deeper level until the top could be the
							// item's parent.
							while (!stack.isEmpty())
							{
								temp = (OutlineItem) stack.peek();
								if (temp.level >= item.level)// compare with top
								{
									stack.pop();
								}
								else
								{
									break;
								}
							}
							if (!stack.isEmpty() && item.parentItem == stack.peek())// top
							{
								ret.add(item);
							}
						}
					}
					if (item.isExpanded && item.hasSubItem && !ret.isEmpty() && ret.get(ret.size() - 1) == item)
					{
						stack.push(item);
					}
				}
			}
		}

		return ret;
	}

	public static String getOutlineTitle(int pageIndex)
	{
		OutlineItem item = getOutlineItem(pageIndex);
		return item == null ? null : item.title;
	}

	/**
	 * Uses the same scan as getOutlineItem but returns the array index. If no entry is at or
	 * before the page, pageIndex itself comes back: page 3 with the first entry on page 5 returns
	 * 3.
	 */
	public static int getOutlineindex(int pageIndex)
	{
		int ret = pageIndex;

		OutlineData data = OutlineData.get();
		if (data.items != null)
		{
			if (data.items != null)
			{
				for (int index = 0; index < data.items.length; index++)
				{
					OutlineItem item = data.items[index];
					if (item != null)
					{
						if (item.pageIndex < pageIndex)
						{
							ret = index;
						}
						else if (item.pageIndex == pageIndex)
						{
							ret = index;
							break;
						}
						else
						{
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Collects destItem when it has sub-items, plus its ancestors up to level 0. If a non-root
	 * item has no parent, the walk stops and returns the set as it is.
	 */
	public static HashSet getParentOutlineItems(OutlineItem destItem)
	{
		HashSet itemSet = new HashSet();
		OutlineItem currItem = destItem;
		if (currItem != null)
		{
			if (currItem.hasSubItem)
			{
				itemSet.add(currItem);
			}

			while (currItem.level != 0)
			{
				if (currItem.parentItem == null)
				{
					return itemSet;
				}
				itemSet.add(currItem.parentItem);
				currItem = currItem.parentItem;
			}

			itemSet.add(currItem);
		}

		return itemSet;
	}

	public static void toTrim()
	{
		OutlineData data = OutlineData.get();
		toTrim(data.items);
	}

	public static void toTrim(ArrayList items)
	{
		if (items != null && !items.isEmpty())
		{
			toTrim((OutlineItem[]) items.toArray(new OutlineItem[items.size()]));
		}
	}

	/**
	 * Links each item to its nearest earlier item of lower level, using a stack of the current
	 * ancestor chain. For levels 0, 1, 1, 0, both level-1 items take the first item as parent, and
	 * the last item pops everything and stays a root. Null slots are skipped but still count
	 * toward outlineIndex.
	 */
	public static void toTrim(OutlineItem[] items)
	{
		debug(items);
		if (items != null && items.length > 0)
		{
			Stack stack = new Stack();
			OutlineItem temp;
			for (int index = 0; index < items.length; index++)
			{
				OutlineItem currItem = items[index];
				if (currItem != null)
				{
					currItem.parentItem = null;
					currItem.outlineIndex = index;
					currItem.isExpanded = false;

					if (stack.isEmpty())// to init
					{
						stack.push(currItem);
					}
					else
					{
						temp = (OutlineItem) stack.peek();
						// A deeper item is the top's first child, so the top is marked as having
						// sub-items and expanded.
						if (temp.level < currItem.level)// top's next item
						{
							currItem.parentItem = (OutlineItem) stack.peek();
							currItem.parentItem.hasSubItem = true;
							currItem.parentItem.isExpanded = true;
							stack.push(currItem);
						}
						else
						{
							while (!stack.isEmpty())
							{
								temp = (OutlineItem) stack.peek();
								// to remove part items which don't relate to current item
								if (temp.level >= currItem.level)
								{
									stack.pop();
								}
								else
								{
									break;
								}
							}

							if (!stack.isEmpty())// top's parent item
							{
								currItem.parentItem = (OutlineItem) stack.peek();
							}

							stack.push(currItem);
						}
					}
				}
			}
		}
		debug(items);
	}
}
