/*
 * Index adapter that reads CHM index entries from a separate index file. The constructor opens the
 * file, records the byte offset of every entry, and tries to load the whole index as a flat list.
 * If a hasher is given, it derives a key from the names of the first 20 entries (or fewer) and
 * decodes entry names with it. getIndexItem serves from the full list when one exists. Otherwise
 * it serves from a window of entries beginning at windowStart, reading again from the offsets as
 * the requested position moves.
 */
package com.nd.android.pandareader.bookread.chm.cache.index;

import com.nd.android.pandareader.bookread.chm.cache.ChmKeyHasher;
import com.nd.android.pandareaderlib.file.DataFileStream;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 按需从索引文件读取索引项的适配器
 */
public final class ChmLazyIndexAdapter extends ChmIndexAdapter
{
	private DataFileStream reader = null;

	/** 预取信息 */
	private static final int batchSize = 1;
	public static int prefetchSize = 0;
	private int windowStart;
	private ArrayList window;

	/** 解码密钥 */
	private String cacheKey = null;

	/** 完整索引，如果没有则为null */
	private ArrayList fullIndex;

	/** 索引项的开始位置 */
	private int[] offsets;

	public ChmLazyIndexAdapter(String filePath, ChmKeyHasher hasher)
			throws IOException
	{
		reader = new DataFileStream(filePath);
		// offsets[i] is the file position of entry i, so its length is the entry count that
		// getCount reports when no full index exists.
		offsets = CHMIndex.findEntryOffsets(filePath);
		fullIndex = CHMIndex.loadIndex(filePath).flatten();
		if (hasher != null)
		{
			/*
			 * 取得密钥：用前20个索引项的名称计算
			 */
			ArrayList sample = null;
			if (fullIndex == null)
			{
				// Without the full list, the first 20 entries are read from the first offset with
				// a null key, because the key is derived from these very names.
				sample = CHMIndex.readObjects(reader, offsets[0], 20, null);
			}
			else
			{
				sample = fullIndex;
			}
			StringBuilder key = new StringBuilder();
			for (int i = 0, c = Math.min(20, sample.size()); i < c; i++)
				key.append(((CHMIndex) sample.get(i)).getName());
			// The concatenated names are turned into ISO-8859-1 bytes before hashing, so the key
			// depends only on those sample names.
			cacheKey = hasher.computeKey(key.toString().getBytes("ISO-8859-1"));
			if (fullIndex != null)
			{
				for (Iterator i = fullIndex.iterator(); i.hasNext();)
					((CHMIndex) i.next()).decodeName(cacheKey);
			}
			else
			{
				// The decoded sample becomes the initial window at position 0, which saves a read
				// for the first rows.
				window = sample;
				windowStart = 0;
				for (Iterator i = window.iterator(); i.hasNext();)
					((CHMIndex) i.next()).decodeName(cacheKey);
			}
		}
	}

	@Override
	public final void setSelectedPosition(int position)
	{
		this.selectedPosition = position;
		//通知UI刷新
		notifyDataSetInvalidated();
	}

	@Override
	public final CHMIndex getIndexItem(int position)
	{
		CHMIndex item = null;

		// 如果存在完整索引
		if (fullIndex != null)
		{
			item = (CHMIndex) fullIndex.get(position);
		}
		else
		{
			// 完整索引不存在,进行滚动加载
			// 在已有数据范围之中则从当前返回
			if (window != null && position >= windowStart && position != 0
					&& position < windowStart + window.size())
			{
				item = (CHMIndex) window.get(position - windowStart);
			}
			else
			{
				try
				{
					// With prefetchSize 0, its initial value, only the requested entry is read
					// from offsets[position]. The old window is reused only when windowStart
					// already equals a nonzero position. This branch leaves windowStart unchanged.
					if (prefetchSize == 0)
					{
						// 不预取，只读取请求的一项
						if (windowStart != position || position == 0
								|| window == null)
							window = CHMIndex.readObjects(reader,
									offsets[position], batchSize, cacheKey);
						return (CHMIndex) window.get(0);
					}

					// The window counts as near when position lies within prefetchSize before
					// windowStart and batchSize + prefetchSize after it. For example, with
					// prefetchSize 2 and windowStart 5, positions 3 through 8 qualify.
					if (window != null
							&& windowStart <= prefetchSize + position
							&& windowStart + batchSize + prefetchSize >= position)
					{
						// 在预取范围内
						if (windowStart < position)
						{
							// 向下移动，读取后续的索引项
							int start = windowStart;
							int end = start + window.size();
							// Reads from the end of the current window up to position +
							// prefetchSize, capped at the entry count.
							int newReads = Math.min(offsets.length, position
									+ prefetchSize + 1)
									- end;
							ArrayList list = CHMIndex.readObjects(reader,
									offsets[end], newReads, cacheKey);
							// 保留window末尾的部分元素
							ArrayList newview = new ArrayList();
							int preserves = Math.min(window.size(), batchSize
									- newReads);

							int base = window.size() - preserves;
							for (int i = 0; i < preserves; i++)
								newview.add(window.get(base + i));
							newview.addAll(list);
							windowStart = end - preserves;
							window = newview;
							item = (CHMIndex) window.get(position - windowStart);
						}
						else if (windowStart > position)
						{
							// 向上移动
							int vStart = Math.max(0, position - prefetchSize);
							// 向上移动，向上读取
							int newReads = windowStart - vStart;
							ArrayList list = CHMIndex.readObjects(reader,
									offsets[vStart], newReads, cacheKey);
							// Up to prefetchSize - newReads entries from the front of the old
							// window are appended after the newly read ones.
							int preserves = Math.min(prefetchSize - newReads,
									window.size());
							for (int i = 0; i < preserves; i++)
								list.add(window.get(i));
							windowStart = vStart;
							window = list;
							item = (CHMIndex) window
									.get(position - windowStart);

						}
					}
					else
					{
						// 不存在预取位置之中
						windowStart = Math.max(position - prefetchSize, 0);
						window = CHMIndex.readObjects(reader,
								offsets[windowStart], Math.min(offsets.length
										- windowStart, batchSize), cacheKey);
						item = (CHMIndex) window.get(position - windowStart);
					}
				}
				catch (IOException e)
				{
				}
			}
		}

		return item;
	}

	@Override
	public final int getCount()
	{
		return fullIndex == null ? offsets.length : fullIndex.size();
	}
}
