/*
 * Scroll hooks for shelf pages; in SetPageCallback each returns true only when a scroll was made.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * What a shelf page does when the pager turns to it, when it is scrolled back to the top of its
 * header, and when a page asks to show part of the header.
 */
public interface ShowTopListener {
	boolean onPageSelected(int position);

	boolean onShowTop();

	boolean onPageRequestScroll(int position);
}
