/*
 * Mutable record for one side-menu row. MenuItemClickListener calls clickListener when it is set,
 * so an item whose listener stays null does nothing on click except close an open menu.
 */
package com.nd.android.pandareader.home;

import android.content.Context;
import android.widget.AdapterView;

/**
 * One entry of the side menu: its title, icon and the action run when it is clicked.
 */
public final class ShelfMenuItem {

	final Context context;

	public String title;

	public int iconRes;

	public byte type;

	public AdapterView.OnItemClickListener clickListener;

	public ShelfMenuItem(Context context, String title, int iconRes, byte type) {
		this.context = context;
		this.title = title;
		this.iconRes = iconRes;
		this.type = type;
	}
}
