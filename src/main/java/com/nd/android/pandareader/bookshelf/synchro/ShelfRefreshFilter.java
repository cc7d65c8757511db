/*
 * Activity filter that matches only BookShelfActivity instances, so only shelf screens are picked
 * for the redraw after a sync.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds the shelf to redraw after a sync.
 */
final class ShelfRefreshFilter implements ActivityFilter {

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof BookShelfActivity;
	}
}
