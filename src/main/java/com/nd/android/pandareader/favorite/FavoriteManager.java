/*
 * load fills two maps from FavoriteStore.query(true), and the getters read them afterwards;
 * callers can check isLoaded to learn whether a load has reached its end. getInstance hands out
 * one shared instance, though the public constructor lets others make instances with their own
 * maps. Both maps keep only the newest time per key because the rows arrive newest first.
 */
package com.nd.android.pandareader.favorite;

import android.database.Cursor;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.HashMap;

/**
 * Keeps in memory the last reading time of every book in the reading history, by path and by
 * book id, so sorting the shelf by reading time does not query the database once per file.
 */
public class FavoriteManager {

	private static FavoriteManager instance;

	private final HashMap<String, Long> timeByPath = new HashMap<String, Long>();

	private final HashMap<String, Long> timeByBookId = new HashMap<String, Long>();

	/**
	 * Set only when a load reaches its end; a failing load leaves it as it was.
	 */
	private boolean loaded = false;

	public FavoriteManager() {
	}

	public static synchronized FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reads the live history records, newest first, keeping the newest time of each path and book.
	 */
	public final synchronized void load() {
		timeByPath.clear();
		timeByBookId.clear();
		FavoriteStore store = new FavoriteStore();
		Cursor cursor = null;
		try {
			store.open();
			cursor = store.query(true);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String path = cursor.getString(0);
					String bookId = cursor.getString(11);
					long time = cursor.getLong(5);
					// Rows come newest first, so the first time seen for a key is the newest: for
					// a path with rows at 300 and 100, 300 is kept and 100 skipped. Empty paths
					// and ids are never stored.
					if (!TextUtils.isEmpty(path) && !timeByPath.containsKey(path)) {
						timeByPath.put(path, time);
					}
					if (!TextUtils.isEmpty(bookId) && !timeByBookId.containsKey(bookId)) {
						timeByBookId.put(bookId, time);
					}
				} while (cursor.moveToNext());
			}
			loaded = true;
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			FavoriteStore.closeCursor(cursor);
			store.close();
		}
	}

	/** The last reading time of the book, -1 when it has none. */
	public final long getTimeByBookId(String bookId) {
		Long time = timeByBookId.get(bookId);
		// A key with no stored time, a null id included, gives -1.
		return time == null ? -1L : time.longValue();
	}

	/** The last reading time of the file, -1 when it has none. */
	public final long getTimeByPath(String path) {
		Long time = timeByPath.get(path);
		return time == null ? -1L : time.longValue();
	}
}
