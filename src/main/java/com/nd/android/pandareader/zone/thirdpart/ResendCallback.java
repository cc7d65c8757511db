/*
 * Receives each SearchChangeEvent that a search task produces.
 */
package com.nd.android.pandareader.zone.thirdpart;

/**
 * Told the words that a search task found, added or removed.
 */
public interface ResendCallback {
	void onSearchChanged(SearchChangeEvent event);
}
