/*
 * Search callback for the book store: a non-empty keyword starts a fresh search through the
 * activity's search controller.
 */
package com.nd.android.pandareader.zone;

import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.ndaction.SearchCallback;

final class NdActionCallback implements SearchCallback {
	final BookStoreActivity activity;

	NdActionCallback(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSearch(String keyword) {
		if (!TextUtils.isEmpty(keyword) && activity.searchController != null) {
		    Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
		    // The controller is reset before each search, and an empty keyword or a missing
		    // controller does nothing.
		    activity.searchController.reset();
		    activity.searchController.search(bundle);
		}
	}
}
