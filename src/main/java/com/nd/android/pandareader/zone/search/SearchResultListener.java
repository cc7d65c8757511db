/*
 * Receives suggestion results from SearchLoader and shows them, under the matching history rows,
 * in the panel's list.
 */
package com.nd.android.pandareader.zone.search;

import android.text.TextUtils;

import java.util.ArrayList;

final class SearchResultListener implements EntryActionListener {
	final SearchPanel owner;
	
	SearchResultListener(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onResults(String keyword, ArrayList items) {
		// Results for a keyword other than the adapter's current one are stale because the user
		// has typed on, so they are dropped, as are empty lists.
		if (!TextUtils.isEmpty(keyword) && owner.adapter != null && keyword.equals(owner.adapter.getKeyword()) && items != null && !items.isEmpty()) {
			ArrayList newItems = new ArrayList();
			// History matches come first and suggestions after; the combined list goes through
			// limitItems with the fitted row count.
			ArrayList historys = SearchListBuilder.loadHistory(keyword);
			if (historys != null && !historys.isEmpty()) {
				newItems.addAll(historys);
			}
			newItems.addAll(items);
			owner.adapter.setItems(SearchListBuilder.limitItems(newItems, owner.itemsPerRow));
			owner.adapter.notifyDataSetChanged();
		}
	}
}
