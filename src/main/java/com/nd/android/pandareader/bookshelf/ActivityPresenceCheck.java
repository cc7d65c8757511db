/*
 * Accepts any non-null activity that is not a shelf. The own instance is ruled out by reference
 * and every other BookShelfActivity by type, so a second shelf on top does not count.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds an activity other than the shelf that is open over it; while there is none the shelf lets
 * its queued work wait a moment after resuming.
 */
final class ActivityPresenceCheck implements ActivityFilter {
	final BookShelfActivity activity;

	ActivityPresenceCheck(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(BaseActivity other) {
		return other != null && other != activity && !(other instanceof BookShelfActivity);
	}
}
