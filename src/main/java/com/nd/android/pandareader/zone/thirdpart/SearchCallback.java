/*
 * Callbacks through which a Searcher opens a book shop URL and sets the title text.
 */
package com.nd.android.pandareader.zone.thirdpart;

/**
 * Told by the Searcher what to search for and which tab it shows.
 */
public interface SearchCallback {
	void openBookShopUrl(String params);

	void setTitleText(String text);
}
