/*
 * Opens the favorites screen when its menu item is tapped; the item position and id are ignored,
 * so any item wired to this listener does the same.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.FavoritesActivity;

final class FavoritesListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;

	FavoritesListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {
		Intent intent = new Intent(activity, FavoritesActivity.class);
		activity.startActivity(intent);
	}
}
