/*
 * Menu item listener whose click goes straight to the static Pandareader.exitApp, with no check of
 * the item, the view or the held activity.
 */
package com.nd.android.pandareader.home;

import android.view.View;
import android.widget.AdapterView;

/**
 * The extra exit entry: leaves the app whatever item was clicked.
 */
final class ExitMenuListener implements AdapterView.OnItemClickListener {

	final Pandareader activity;

	ExitMenuListener(Pandareader activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView v, View view, int position, long id) {
		Pandareader.exitApp();
	}
}
