/*
 * Skin-change listener for the comic reader whose start and end callbacks do nothing; it only
 * keeps the activity it was made for.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.common.SkinChangeListener;

final class EmptyReaderCallback implements SkinChangeListener {
	final ComicActivity activity;

	EmptyReaderCallback(ComicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChangeStart() {
	}

	@Override
	public final void onChangeEnd() {
	}
}
