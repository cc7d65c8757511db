/*
 * Loads the popular-word list in the background through PopWordsRepository, which may download and
 * parse a file, and reports it as event type 4. Arguments are ignored, and no database is opened.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * 加载常用词任务<br>
 * 
 */
public final class PopWordsLoadTask extends AsyncTask {
	public PopWordsLoadTask(SearchDatabases source, ResendCallback listener) {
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
		if ( null != listener )
			listener.onSearchChanged(new SearchChangeEvent(4, items));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... searchKeys) {
		// May be null when the list has never loaded successfully.
		String[] items = PopWordsRepository.fetchPopWords();

		return items;
	}

	final SearchDatabases searchDatabases;

	private ResendCallback listener;
}
