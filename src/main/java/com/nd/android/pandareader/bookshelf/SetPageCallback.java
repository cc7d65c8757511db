/*
 * Scrolls shelf pages to fixed offsets below their search header, converted from dp to pixels. A
 * page the pager turns to, or the page shown, jumps to 300 dp, and a page asking to scroll glides
 * to 230 dp. Each method returns true only when a scroll was actually made.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * Keeps the search header of the shelf's pages folded away: a page turned to, or let go at the top,
 * scrolls back to its resting place under the header.
 */
final class SetPageCallback implements ShowTopListener {
	final BookShelfActivity activity;

	SetPageCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false for anything but a BookShelfTableLayout; the view that scrolls is the page's
	 * grandparent.
	 */
	private boolean scrollTo(View page, float dp, boolean smooth) {
		if (page == null || !(page instanceof BookShelfTableLayout)) {
			return false;
		}
		View scroll = (View) page.getParent().getParent();
		int y = ReaderUtils.dpToPixels(dp);
		// Already at the offset: there is no scroll and the result is false, so callers can tell
		// nothing moved.
		if (scroll.getScrollY() == y) {
			return false;
		}
		// Smooth scrolling needs a ScrollView; any other view jumps.
		if (smooth && scroll instanceof android.widget.ScrollView) {
			((android.widget.ScrollView) scroll).smoothScrollTo(0, y);
		} else {
			scroll.scrollTo(0, y);
		}
		return true;
	}

	@Override
	public final boolean onPageSelected(int position) {
		return activity.pagerAdapter != null && scrollTo(activity.pagerAdapter.getPageView(position), 300.0f, false);
	}

	@Override
	public final boolean onShowTop() {
		if (activity.pagerAdapter == null) {
			return false;
		}
		View page = activity.pagerAdapter.getCurrentPageView();
		// When the page's parent holds the search field, its keyboard is hidden and the focus
		// moves to the hide button before the scroll.
		if (page != null && ((View) page.getParent()).findViewById(R.id.search_text) != null) {
			ReaderUtils.hideSoftKeyboard(((View) page.getParent()).findViewById(R.id.search_text));
			activity.focusHideButton();
		}
		return scrollTo(page, 300.0f, false);
	}

	@Override
	public final boolean onPageRequestScroll(int position) {
		return activity.pagerAdapter != null && scrollTo(activity.pagerAdapter.getPageView(position), 230.0f, true);
	}
}
