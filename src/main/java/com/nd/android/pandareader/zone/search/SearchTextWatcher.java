/*
 * Text watcher on the search input that switches the panel to its list view on every edit and
 * refills the list. For non-empty text, it shows history matching the text and schedules a delayed
 * suggestion lookup, whose results SearchResultListener later merges in. For empty text, it shows
 * the whole history with a clear-history row. In both cases it sets the clear button and the
 * confirm button's label and action to match, and creates the list adapter on first use.
 */
package com.nd.android.pandareader.zone.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

final class SearchTextWatcher implements TextWatcher {
	final SearchPanel owner;
	
	SearchTextWatcher(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit, including the one made by a list tap, hides the result layout; search()
		// shows it again afterwards.
		owner.setListVisible(true);
		owner.setStyleLayoutVisible(false);
		if (s != null && s.length() > 0) {
			if (owner.clearButton != null) {
				// Inside this branch the text is non-empty, so each of these conditions picks the
				// visible/search choice.
				owner.clearButton.setVisibility((s != null) && s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			if (owner.confirmButton != null) {
				owner.confirmButton.setText((s != null) && s.length() > 0 ? R.string.search : R.string.cancel);
				owner.confirmButton.setOnClickListener((s != null) && s.length() > 0 ? owner.searchListener : owner.cancelListener);
			}
			String keyword = s.toString();
			// The first change creates and attaches the adapter; after that, the previous
			// keyword's lookup is cancelled before a new one is scheduled.
			if (owner.adapter == null) {
				owner.adapter = new SearchAdapter(owner.activity);
				owner.adapter.setItemHeight(owner.itemHeight);
				if (owner.listView != null) {
					owner.listView.setAdapter(owner.adapter);
				}
			} else {
				owner.loadSuggestions(owner.adapter.getKeyword());
			}
			owner.adapter.setKeyword(keyword);
			// History rows for the new text are shown at once; suggestions are added later if the
			// lookup returns a non-empty list for this same keyword.
			ArrayList historyList = SearchListBuilder.loadHistory(keyword);
			owner.adapter.setItems(SearchListBuilder.limitItems(historyList, owner.itemsPerRow));
			owner.adapter.notifyDataSetChanged();
			if (owner.loader != null) {
				// Debounced by 300 ms in the loader, and cancelled by the next edit through
				// loadSuggestions.
				owner.loader.scheduleLoad(keyword, owner.resultListener);
			} 
		} else {
			if (owner.clearButton != null) {
				// Inside this branch the text is empty, so the clear button is hidden and the
				// confirm button becomes Cancel.
				owner.clearButton.setVisibility((s != null) && s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			if (owner.confirmButton != null) {
				owner.confirmButton.setText((s != null) && s.length() > 0 ? R.string.search : R.string.cancel);
				owner.confirmButton.setOnClickListener((s != null) && s.length() > 0 ? owner.searchListener : owner.cancelListener);
			}
			
			if (owner.adapter == null) {
				owner.adapter = new SearchAdapter(owner.activity);
				owner.adapter.setItemHeight(owner.itemHeight);
				if (owner.listView != null) {
					owner.listView.setAdapter(owner.adapter);
				}
			} else {
				owner.loadSuggestions(owner.adapter.getKeyword());
			}
			// With a null keyword, any suggestion result still arriving fails the keyword match in
			// SearchResultListener and is dropped.
			owner.adapter.setKeyword((String) null);
			
			ArrayList historyList = SearchListBuilder.loadHistory(null);
			if (historyList != null && !historyList.isEmpty()) {
				// The clear-history row is added only when there is history, so an empty history
				// shows no rows at all.
				historyList.add(new SearchItem(3, ApplicationInit.appContext.getString(R.string.clear_search_history)));
			}
			owner.adapter.setItems(SearchListBuilder.limitItems(historyList, owner.itemsPerRow));
			owner.adapter.notifyDataSetChanged();
		}
	}
}
