/*
 * Matches an activity only when it is a ShakeShareActivity or a subclass of it; every other
 * BaseActivity is rejected by the instanceof test, and so is null.
 */
package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds the shake-share screen in the activity stack.
 */
final class ActivityLookupCallback implements ActivityFilter {
	final ShakeShareGroup group;

	ActivityLookupCallback(ShakeShareGroup group) {
		this.group = group;
	}

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof ShakeShareActivity;
	}
}
