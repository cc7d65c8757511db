/*
 * Reads one page of the local match database in the background. The first argument is the search
 * key, and the optional second is a page number given as text. The database is opened before the
 * query and closed after it. The page, at most ten rows, is reported as event type 5.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

import java.util.Arrays;

/**
 * 本地搜索任务<br>
 * 
 */
public final class LocalSearchTask extends AsyncTask {
	public LocalSearchTask(SearchDatabases source, ResendCallback listener) {
		this.searchDatabases = source;
		this.listener = listener;
	}

	public void detachListener() {
		this.listener = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		String[] items = (String[]) result;
		super.onPostExecute(items);
		// 先关闭本地符合搜索的数据库
		searchDatabases.localDb.closeDatabase();
		if ( null != listener )
			listener.onSearchChanged(new SearchChangeEvent(5, items));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 先打开本地符合搜索数据库
		searchDatabases.localDb.openDatabase();
	}

	@Override
	protected Object doInBackground(Object... searchKeys) {
		String[] items;
		String[] source = null == searchKeys ? null : Arrays.copyOf(searchKeys, searchKeys.length, String[].class);
		// A null key makes queryLocalPage match every row.
		String key = null;
		// Without a second argument page 0 is used; page text that is not a number makes
		// Integer.valueOf throw NumberFormatException on the background thread.
		int page = 0;
		if ( null != source ) {
    		if ( source.length > 0 )
    			key = source[0];
    		if (source.length > 1)
    			page = Integer.valueOf(source[1]);
		}
		// 从本地符合搜索数据库中获取数据
		items = searchDatabases.localDb.queryLocalPage(key, page);

		return items;
	}

	SearchDatabases searchDatabases;

	private ResendCallback listener;

}
