/*
 * Closes the add-bookmark dialog activity by finishing it; nothing is written here.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;

/**
 * The cancel button of the add-bookmark dialog.
 */
final class CancelBookmarkClickListener implements View.OnClickListener {
	final BookMarkAddDiaActivity activity;

	CancelBookmarkClickListener(BookMarkAddDiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
