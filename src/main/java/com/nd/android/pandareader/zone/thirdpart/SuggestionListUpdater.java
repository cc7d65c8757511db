/*
 * Applies each search event to the Searcher's keyWords list and then refreshes the view. Types 0,
 * 4, 5 and 6 replace the list with the event's words. Type 1 moves saved words to the top, but
 * only in mode 0. Type 2 removes deleted words, and type 3 empties the list. Afterwards the local
 * keyword panel is shown while suggesting, otherwise the view is hidden, and the adapter is
 * notified.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.view.View;

import java.util.Arrays;

/**
 * 建议列表更新程序
 */
final class SuggestionListUpdater implements ResendCallback {
	SuggestionListUpdater(Searcher suggestionView) {
		this.suggestionView = suggestionView;
	}

	@Override
	public void onSearchChanged(SearchChangeEvent event) {
		// Events are ignored until the Searcher has a word list.
		if (null != event && null != suggestionView.keyWords) {
			String[] source = event.getWords();
			switch (event.getType()) {
				case 0: {
						suggestionView.keyWords.clear();
						if (null != source && source.length > 0) {
							suggestionView.keyWords.addAll(Arrays.asList(source));
						}
					}
					break;
	
				// 增加
				case 1: {
						if (null != source && source.length > 0) {
							if(suggestionView.mode == 0) {
								// Walking backwards while inserting at 0 keeps the event's order,
								// so [a, b] ends up as a, b at the front. Removing first drops an
								// earlier copy, so the word is not listed twice.
								for (int i = source.length - 1; i >= 0; i--) {
									String item = source[i];
									suggestionView.keyWords.remove(item);
									suggestionView.keyWords.add(0, item);
								}
							}
						}
					}
					break;
	
				// 删除
				case 2: {
						if (null != source && source.length > 0) {
							for (int i = source.length - 1; i >= 0; i--) {
								String itm = source[i];
								// Each deleted word loses its first occurrence in the list.
								suggestionView.keyWords.remove(itm);
							}
						}
					}
					break;
	
				// 删除全部
				case 3: {
						suggestionView.keyWords.clear();
					}
					break;
				case 4: {
						suggestionView.keyWords.clear();
						if ( null != source && source.length > 0 ) {
							suggestionView.keyWords.addAll(Arrays.asList(source));
						}
					}
					break;
				case 5: {
						suggestionView.keyWords.clear();
						if ( null != source && source.length > 0 ) {
							suggestionView.keyWords.addAll(Arrays.asList(source));
						}
					}
					break;
				case 6: {
						suggestionView.keyWords.clear();
						if ( null != source && source.length > 0 ) {
							suggestionView.keyWords.addAll(Arrays.asList(source));
						}
					}
					break;
			}
	
			// Runs for every event type, including ones not matched above.
			if ( suggestionView.suggesting ) {
				suggestionView.localKeyWordsPanel.setVisibility(View.VISIBLE);
			} else
				suggestionView.hide();
	
			if ( null != suggestionView.adapter ) {
				suggestionView.adapter.notifyDataSetChanged();
			}
			suggestionView.refreshAdapter();
		}
	}

	final Searcher suggestionView;
}
