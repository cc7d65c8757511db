/*
 * Swaps the switch icon on the file-selection screen to its closed image each time the sliding
 * drawer finishes closing.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.nd.android.pandareader_ssj.R;

final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	final SelectFileActivity activity;
	
	DrawerCloseListener(SelectFileActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The icon is looked up by id on every close, so the layout must contain img_switch.
	 */
	public final void onDrawerClosed() {
		((ImageView)this.activity.findViewById(R.id.img_switch)).setImageResource(R.drawable.shakeshare_select_close);
	}
}
