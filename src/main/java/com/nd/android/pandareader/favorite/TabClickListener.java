/*
 * One click handler shared by the favourites activity's views; it checks the clicked view's id to
 * decide whether to finish, open the options menu or switch tabs.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * The buttons of the favourites page: back, the menu, and the history and bookmark tabs.
 */
final class TabClickListener implements View.OnClickListener {
	final FavoritesActivity activity;

	TabClickListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Ids that match none of the branches below do nothing; history selects tab 0 and bookmark
		// selects tab 1.
		int id = view.getId();
		if (id == R.id.common_back) {
			activity.finish();
		} else if (id == R.id.right_view) {
			activity.openOptionsMenu();
		} else if (id == R.id.history) {
			activity.showTab(0);
		} else if (id == R.id.bookmark) {
			activity.showTab(1);
		}
	}
}
