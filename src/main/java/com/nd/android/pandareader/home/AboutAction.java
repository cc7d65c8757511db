/*
 * Builds an explicit intent naming AboutActivity, with the held Pandareader as its context, and
 * starts it through that same activity; the view and id passed in are not read.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.AboutActivity;

/**
 * Opens the about screen whatever item was clicked; the position is ignored.
 */
final class AboutAction implements AdapterView.OnItemClickListener {

	final Pandareader activity;

	AboutAction(Pandareader activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView v, View view, int position, long id) {
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);
	}
}
