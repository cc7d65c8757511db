/*
 * Any click finishes the held activity; no other state is kept.
 */
package com.nd.android.pandareader;

import android.view.View;

/**
 * The about screen's back button closes it.
 */
final class BackListener implements View.OnClickListener {

	final AboutActivity activity;

	BackListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
