/*
 * Reads search history in the background, between opening the history database in onPreExecute and
 * closing it in onPostExecute, and reports the words to the listener as event type 0.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 历史搜索记录查询任务<br>
 * 
 */
public final class HistoryQueryTask extends AsyncTask {
	public HistoryQueryTask(SearchDatabases source, ResendCallback listener) {
		this.searchDatabases = source;
		this.listener = listener;
	}

	/**
	 * 导致监听者失联<br>
	 */
	public void detachListener() {
		this.listener = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		String[] items = (String[]) result;
		super.onPostExecute(items);
		searchDatabases.historyDb.closeDatabase();
		if ( null != listener ) {
			listener.onSearchChanged(new SearchChangeEvent(0, items));
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		searchDatabases.historyDb.openDatabase();
	}

	@Override
	protected Object doInBackground(Object... searchKeys) {
		String[] items = null;
		// Varargs may arrive as an Object array, so the keys are copied into a String array.
		String[] source = null == searchKeys ? null
				: Arrays.copyOf(searchKeys, searchKeys.length, String[].class);

		// Matches for several keys are stacked so that a later key's rows come first: keys a then
		// b give b's matches, then a's. A row matching more than one key is listed more than once.
		if ( null != source && source.length > 0 ) {
			List<String> results = new ArrayList<String>();
			int n = 0;
			for ( String key : source ) {
				String[] cached = searchDatabases.historyDb.queryContents(key);
				if ( null != cached && cached.length > 0 ) {// 后面关键词的结果放到前面
					results.addAll(0, Arrays.asList(cached));
					n += cached.length;
				}
			}
			// n always equals results.size(), so the array is filled exactly; with no matches an
			// empty array is returned, not null.
			items = new String[n];
			if ( n > 0 ) {
				results.toArray(items);
			}
		} else {
			// With no keys, queryContents(null) returns every entry, newest first.
			items = searchDatabases.historyDb.queryContents(null);
		}

		return items;
	}

	final SearchDatabases searchDatabases;

	private ResendCallback listener;
}
