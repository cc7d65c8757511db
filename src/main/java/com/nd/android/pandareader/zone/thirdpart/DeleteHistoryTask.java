/*
 * Deletes search-history keywords on a background thread, opening the history database in
 * onPreExecute and closing it in onPostExecute. With keys, each one is deleted, and the keys that
 * removed a row come back in an array of the same length, with null in the other slots. With no
 * keys, the whole history is cleared and null is returned. The listener then gets event type 2
 * with the deleted keys, or type 3 when the result is null.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * 删除搜索历史删除任务<br>
 * 
 */
public final class DeleteHistoryTask extends AsyncTask {
	public DeleteHistoryTask(SearchDatabases source, ResendCallback listener) {
		this.searchDatabases = source;
		this.listener = listener;
	}

	/**
	 * 导致监听者失联<br>
	 */
	public void detachListener() {
		// After this, onPostExecute still closes the database but notifies nobody.
		this.listener = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		String[] items = (String[]) result;
		super.onPostExecute(items);
		searchDatabases.historyDb.closeDatabase();
		if ( null != listener )
			listener.onSearchChanged(null == result ? new SearchChangeEvent(
					3, null) : new SearchChangeEvent(
					2, items));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		searchDatabases.historyDb.openDatabase();
	}

	@Override
	protected Object doInBackground(Object... searchKeys) {
		String[] items = null;
		String[] source = (String[]) searchKeys;

		if ( null != source && source.length > 0 ) {
			items = new String[source.length];
			for ( int i = 0; i < source.length; i++ ) {
				String key = source[i];
				int rs = searchDatabases.historyDb.deleteSearch(key);
				if ( rs > 0 ) {
					items[i] = key;
				}
			}
		} else {
			searchDatabases.historyDb.clearHistory();
		}

		return items;
	}

	final SearchDatabases searchDatabases;

	private ResendCallback listener;
}
