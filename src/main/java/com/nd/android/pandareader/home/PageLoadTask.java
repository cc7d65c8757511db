/*
 * Loads the given number of books into the shelf manager off the UI thread, then asks the home
 * activity, reached through the handler, to refresh the shelf with code 1100.
 */
package com.nd.android.pandareader.home;

import android.os.AsyncTask;

import com.nd.android.pandareader.util.shelf.ShelfManager;

final class PageLoadTask extends AsyncTask {
	
	private final int pageSize;
	final RefreshHandler handler;
	
	PageLoadTask(RefreshHandler handler, int pageSize) {
		this.handler = handler;
		this.pageSize = pageSize;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		ShelfManager.loadBooks(ShelfManager.getInstance(), pageSize);
		return null;
	}
	
	protected final void onPostExecute(Object result) {
		handler.activity.refreshShelf(1100);
	}
}
