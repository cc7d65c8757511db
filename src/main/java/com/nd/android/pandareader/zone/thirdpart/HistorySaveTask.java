/*
 * Saves each given keyword to the history database in the background and reports event type 1 to
 * the listener. A new keyword is inserted, and an existing one has its date refreshed. The result
 * array has one slot per key; with no keys it is null.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

import java.util.Arrays;

/**
 * 保存搜索关键词任务<br>
 * 
 */
public final class HistorySaveTask extends AsyncTask {
	public HistorySaveTask(SearchDatabases source, ResendCallback listener) {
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
		// Closing here pairs with the open in onPreExecute and happens even when the listener has
		// been detached.
		searchDatabases.historyDb.closeDatabase();
		if ( null != listener )
			listener.onSearchChanged(new SearchChangeEvent(1, items));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		searchDatabases.historyDb.openDatabase();
	}

	@Override
	protected Object doInBackground(Object... searchKeys) {
		String[] items = null;
		String[] source = null == searchKeys ? null : Arrays.copyOf(searchKeys, searchKeys.length, String[].class);

		if ( null != source && source.length > 0 ) {
			items = new String[source.length];

			for ( String key : source ) {
				int rs = searchDatabases.historyDb.saveSearch(key);
				if ( rs > 0 ) {
					items[0] = source[0];
				}
			}

		}

		return items;
	}

	final SearchDatabases searchDatabases;

	private ResendCallback listener;
}
