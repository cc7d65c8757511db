/*
 * Activity filter that OpenDownloadListener uses to find an activity whose type is none of the
 * eight listed below, such as bookshelf, bookshop or download_panel.
 */
package com.nd.android.pandareader;

import com.nd.android.pandareader.common.ActivityFilter;

final class ExcludedTypeFilter implements ActivityFilter {

	final OpenDownloadListener owner;
	
	ExcludedTypeFilter(OpenDownloadListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean accept(BaseActivity activity) {
		ActivityType type = activity.getActivityType();
		// equals on an enum constant is false for null, so an activity with a null type passes all
		// eight tests and is accepted.
		return !ActivityType.info_browser.equals(type)
			&& !ActivityType.other.equals(type)
			&& !ActivityType.typeface.equals(type)
			&& !ActivityType.download_panel.equals(type)
			&& !ActivityType.synchro_dialog.equals(type)
			&& !ActivityType.synchro_shelf.equals(type)
			&& !ActivityType.bookshelf.equals(type)
			&& !ActivityType.bookshop.equals(type);
	}
}
