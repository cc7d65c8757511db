/*
 * Accepts any shelf instance by type, unlike ActivityFinder, which matches one instance. Null is
 * rejected because instanceof is false for null.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds the shelf in the activity stack.
 */
final class BookShelfActivityFilter implements ActivityFilter {

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof BookShelfActivity;
	}
}
