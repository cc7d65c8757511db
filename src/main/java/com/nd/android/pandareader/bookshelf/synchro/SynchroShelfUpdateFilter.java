/*
 * Accepts the same activities as SynchroShelfReloadFilter, any SynchroShelfActivity or subclass;
 * the two differ only in their type.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds the sync shelf page to refresh.
 */
final class SynchroShelfUpdateFilter implements ActivityFilter {

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof SynchroShelfActivity;
	}
}
