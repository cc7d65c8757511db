/*
 * Keeps one shared index adapter for the CHM book opened last, held only through soft references
 * so the garbage collector may drop it under memory pressure. getCache rebuilds the adapter when
 * the cache was cleared or a different ChmBytes instance is passed. If the book reports a separate
 * index path, it builds a lazy file-backed adapter; otherwise it builds an in-memory list of
 * entries collected through the text filter.
 */
package com.nd.android.pandareader.bookread.chm.cache;

import com.nd.android.pandareader.bookread.chm.cache.index.ChmIndexAdapter;
import com.nd.android.pandareader.bookread.chm.cache.index.ChmLazyIndexAdapter;
import com.nd.android.pandareader.bookread.chm.cache.index.ChmListAdapter;
import com.nd.android.pandareaderlib.parser.chm.ChmBytes;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class ChmCacheManager
{
	private static SoftReference cacheRef = null;

	private static SoftReference sourceRef = null;

	public static ChmIndexAdapter getCache(ChmBytes chm)
	{
		// 没有缓存或换了书时重新创建
		if ((cacheRef == null) || (cacheRef.get() == null)
				|| (sourceRef == null) || (chm != sourceRef.get()))
		{
			ChmIndexAdapter adapter;

			try
			{
				ChmTextFilter filter = new ChmTextFilter();
				ChmKeyHasher hasher = new ChmKeyHasher();
				String filePath = chm.getIndexPath();

				// 判断该文件是否为分离的
				if (filePath != null)
				{
					adapter = new ChmLazyIndexAdapter(filePath, hasher);
				}
				else
				{
					ArrayList items = chm.collectIndexes(filter);
					adapter = new ChmListAdapter(items);
				}

				// 更新引用
				cacheRef = new SoftReference(adapter);
				sourceRef = new SoftReference(chm);

			}
			catch (IOException e)
			{
				LogUtils.error(e);
				// Clearing the source reference makes the next call try the build again. cacheRef
				// is left untouched, so the return below still gives whatever adapter it held
				// before.
				sourceRef = null;
			}

		}

		return cacheRef == null ? null : (ChmIndexAdapter) cacheRef.get();
	}
}
