/*
 * Turns the stored search history and lists of suggestions into rows of SearchItem for the search
 * adapter, and cuts a row list down to the number of rows that fit.
 */
package com.nd.android.pandareader.zone.search;

import com.nd.android.pandareader.zone.thirdpart.SearchHistoryDb;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

/**
 * Builds the rows of the search list from the keyword history and the suggestions.
 */
final class SearchListBuilder {

	/**
	 * The history keywords containing the keyword (all of them, newest first, for an empty one)
	 * as rows of type 1.
	 */
	static ArrayList loadHistory(String keyword) {
		String[] contents = null;
		SearchHistoryDb session = null;
		try {
			// The database is opened inside the try, so an open that fails is logged like a failed
			// query.
			session = new SearchHistoryDb();
			session.openDatabase();
			contents = session.queryContents(keyword);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (session != null) {
				// Closed even when the query throws, so the history store is not left open.
				session.closeDatabase();
			}
		}
		// After a failure contents is still null, so the result is an empty list rather than null.
		return createItems(1, contents);
	}

	/**
	 * One row of the given type for each text, in order; a null array gives an empty list.
	 */
	static ArrayList createItems(int type, String[] texts) {
		ArrayList items = new ArrayList();
		if (texts != null) {
			for (String text : texts) {
				items.add(new SearchItem(type, text));
			}
		}
		return items;
	}

	/**
	 * The first rows of the list, as many as fit; an empty list for none.
	 */
	static ArrayList limitItems(ArrayList items, int max) {
		ArrayList result = new ArrayList();
		if (items != null) {
			// With 5 items and max 3 the first 3 are taken; a max of 0 or less gives an empty
			// list. The list returned is always a new one.
			for (int i = 0; i < items.size() && i < max; i++) {
				result.add(items.get(i));
			}
		}
		return result;
	}
}
