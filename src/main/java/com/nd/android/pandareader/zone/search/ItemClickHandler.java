/*
 * Handles taps on rows of the suggestion/history list according to the SearchItem stored as each
 * row view's tag.
 */
package com.nd.android.pandareader.zone.search;

import com.nd.android.pandareader.zone.thirdpart.SearchHistoryDb;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareaderlib.util.LogUtils;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
	final SearchPanel owner;
	
	ItemClickHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		SearchHistoryDb session = null;
		Object tag = view.getTag();
		if (tag != null && tag instanceof SearchItem) {
			SearchItem item = (SearchItem) tag;
			switch (item.type) {
				case 1:
				case 2:
					// The input is set before searching because setting it fires the text watcher,
					// which hides the result layout; search then shows it again.
					owner.setSearchText(item.text);
					owner.search(item.text);
					break;
				case 3:
					// clear the search history
					try {
						// Type 3 is the clear-history row that the text watcher appends below a
						// non-empty history list.
						session = new SearchHistoryDb();
						session.openDatabase();
						session.clearHistory();
					} catch (Exception e) {
						LogUtils.error(e);
					} finally {
						if (session != null) {
							session.closeDatabase();
						}
					}
					// The adapter is created lazily by the text watcher, so it can still be null
					// here.
					if (owner.adapter != null) {
						owner.adapter.setItems(SearchListBuilder.limitItems(null, owner.itemsPerRow));
						owner.adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}
}
