/*
 * Index adapter backed by an in-memory list of CHMIndex entries, where each position is used
 * directly as a list index.
 */
package com.nd.android.pandareader.bookread.chm.cache.index;

import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

import java.util.List;

public final class ChmListAdapter extends ChmIndexAdapter
{
	/**
	 * 用List实现的内存版缓存
	 */
	private List items;

	public ChmListAdapter(List list)
	{
		items = list;
	}

	@Override
	public final CHMIndex getIndexItem(int position)
	{
		return (CHMIndex) items.get(position);
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}
}
