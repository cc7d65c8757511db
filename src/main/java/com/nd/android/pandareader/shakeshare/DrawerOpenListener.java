/*
 * Swaps the switch icon on the file-selection screen to its open image each time the sliding
 * drawer finishes opening.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.nd.android.pandareader_ssj.R;

final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	final SelectFileActivity activity;
	
	DrawerOpenListener(SelectFileActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The icon is looked up by id on every open, so the layout must contain img_switch.
	 */
	public final void onDrawerOpened() {
		((ImageView)this.activity.findViewById(R.id.img_switch)).setImageResource(R.drawable.shakeshare_select_open);
	}
}
