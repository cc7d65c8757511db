/*
 * Small helpers for book covers: one joins an id column of every favourite book into a
 * comma-separated string, and the other starts an asynchronous cover load into an ImageView.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class BookCoverHelper {

	/**
	 * Reads column index 11 of each row from queryBooks(null); rows "a", "b", "c" give "a,b,c". No
	 * rows give an empty string. An exception part way through is logged and the ids read so far
	 * are returned. The cursor and the store are closed in finally in every case.
	 */
	public static String getFavoriteIds() {
		String ids = "";
		StringBuilder sb = new StringBuilder();
		FavoriteStore base = null;
		Cursor c = null;
		try {
			base = new FavoriteStore();
			base.open();
			c = base.queryBooks(null);
			if (null != c) {
				final int cnt = c.getCount();
				if (cnt > 0) {
					c.moveToFirst();
					sb.append(c.getString(11));
					c.moveToNext();
					for (int i = 1; i < cnt; i++) {
						String id = c.getString(11);
						sb.append(',');
						sb.append(id);
						c.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (null != c && !c.isClosed()) {
				c.close();
			}
			if (null != base && base.isOpen()) {
				base.close();
			}
		}
		ids = sb.toString();
		return ids;
	}
	/**
	 * Does nothing when any argument is null or the url is empty. Otherwise a BrightnessCallback
	 * bound to the view receives the loader's start, success and fail callbacks.
	 */
	public static void loadCover(final ImageView view, BitmapLoader loader,
			String url, PageSize pageSize) {
		if (view == null || loader == null || TextUtils.isEmpty(url)
				|| pageSize == null) {
			return;
		}
		ResultCallback callback = new BrightnessCallback(view);
		loader.load(url, pageSize, callback);
	}
}
