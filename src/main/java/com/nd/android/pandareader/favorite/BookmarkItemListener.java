/*
 * Passes a tap on a bookmark row to onBookMarkClick and a long press to showOptions, using the
 * BookMark held in the row's tag; rows without one are ignored.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.model.BookMark;

/**
 * Taps and long presses on the bookmark tab's rows, which are tagged with their bookmarks.
 */
final class BookmarkItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	final BookmarkFragment fragment;

	BookmarkItemListener(BookmarkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.getTag() instanceof BookMark) {
			fragment.onBookMarkClick((BookMark) view.getTag());
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.getTag() instanceof BookMark) {
			fragment.showOptions(2, (BookMark) view.getTag());
		}
		// Returning true marks the long press as handled, also for rows without a bookmark tag, so
		// no tap is delivered after it.
		return true;
	}
}
