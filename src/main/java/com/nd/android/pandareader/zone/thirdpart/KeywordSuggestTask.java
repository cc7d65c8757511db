/*
 * Fetches associated words for the first key in the background through PopWordsRepository, which
 * may call the server, and reports them as event type 6. Keys after the first are ignored, and
 * with no key an empty array is reported. This task opens no database.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

import java.util.Arrays;

/**
 * 关键词关联建议任务
 * 
 */
public final class KeywordSuggestTask extends AsyncTask {
	public KeywordSuggestTask(SearchDatabases source, ResendCallback listener) {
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
		// No database is touched here, so a detached listener leaves nothing to do.
		if ( null != listener )
			listener.onSearchChanged(new SearchChangeEvent(6, items));
	}

	@Override
	protected Object doInBackground(Object... searchKeys) {
		String[] items = new String[0];
		String[] source = null == searchKeys ? null : Arrays.copyOf(searchKeys, searchKeys.length, String[].class);

		if ( null != source && source.length > 0 ) {
			// 找关键词的关联词
			items = PopWordsRepository.fetchAssociatedWords(source[0]);
		}

		return items;
	}

	final SearchDatabases searchDatabases;

	private ResendCallback listener;
}
