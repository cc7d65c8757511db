/*
 * Activity filter that matches only activities of the text_view type; the activity given to the
 * constructor plays no part in the test.
 */
package com.nd.android.pandareader;

final class TextViewActivityFilter implements com.nd.android.pandareader.common.ActivityFilter {

	final BaseActivity activity;

	TextViewActivityFilter(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean accept(BaseActivity activity) {
		return activity != null && activity.getActivityType() == ActivityType.text_view;
	}
}
