/*
 * Activity filter that matches only activities of the bookshelf type; the stored activity plays no
 * part in the test.
 */
package com.nd.android.pandareader;

final class BookShelfFilter implements com.nd.android.pandareader.common.ActivityFilter {

	final BaseActivity activity;

	BookShelfFilter(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean accept(BaseActivity activity) {
		return activity != null && activity.getActivityType() == ActivityType.bookshelf;
	}
}
