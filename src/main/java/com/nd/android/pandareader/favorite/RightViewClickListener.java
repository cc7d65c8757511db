/*
 * Click handler that opens the bookmark activity's options menu, whatever view it is set on.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;

/**
 * The menu button of the bookmark page.
 */
final class RightViewClickListener implements View.OnClickListener {
	final BookMarkDetailActivity activity;

	RightViewClickListener(BookMarkDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.openOptionsMenu();
	}
}
