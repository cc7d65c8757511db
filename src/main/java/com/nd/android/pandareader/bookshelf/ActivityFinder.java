/*
 * Matches exactly one activity, the shelf instance given at construction, by reference. Any other
 * BookShelfActivity in the stack does not match.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds the given shelf in the activity stack.
 */
final class ActivityFinder implements ActivityFilter {
	final BookShelfActivity activity;

	ActivityFinder(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(BaseActivity other) {
		return other == activity;
	}
}
