/*
 * Closes the bookmark detail page.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;

/**
 * The back button of the bookmark page.
 */
final class BackClickListener implements View.OnClickListener {
	final BookMarkDetailActivity activity;

	BackClickListener(BookMarkDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
