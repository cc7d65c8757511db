/*
 * Activity filter with the same test as TextViewActivityFilter: it matches activities of the
 * text_view type, and the stored activity is not used.
 */
package com.nd.android.pandareader;

import com.nd.android.pandareader.common.ActivityFilter;

final class TextViewFilter implements com.nd.android.pandareader.common.ActivityFilter {

	final BaseActivity activity;

	TextViewFilter(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean accept(BaseActivity act) {
		return act != null && act.getActivityType() == ActivityType.text_view;
	}
}
