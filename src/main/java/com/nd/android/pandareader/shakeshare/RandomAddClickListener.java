/*
 * Click handler for the add button of the random-book list. It passes the activity and the
 * activity's own index to startRandomAddTask.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Adds the selected random books to the downloads.
 */
final class RandomAddClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;

	RandomAddClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// randomBookIndex is read at click time, not when the listener was built.
		ShakeShareActivity.startRandomAddTask(activity, activity.randomBookIndex);
	}
}
