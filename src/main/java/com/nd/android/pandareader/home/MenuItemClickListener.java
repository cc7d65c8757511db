/*
 * Dispatches a side-menu click to the ShelfMenuItem at the same position in activity.menuItems, so
 * that list must stay in the order the menu shows.
 */
package com.nd.android.pandareader.home;

import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the clicked menu entry's own action, then closes the side menu.
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final Pandareader activity;

	MenuItemClickListener(Pandareader activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// A missing menu list or a position outside it ends the click with nothing run and the
		// menu left as it is.
		if (activity.menuItems == null || position < 0 || position >= activity.menuItems.size())
			return;
		ShelfMenuItem item = (ShelfMenuItem) activity.menuItems.get(position);
		if (item.clickListener != null)
			item.clickListener.onItemClick(parent, view, position, id);
		if (activity.isMenuOpen())
			activity.toggleMenu(false);
	}
}
