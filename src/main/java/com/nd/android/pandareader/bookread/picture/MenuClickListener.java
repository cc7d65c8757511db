/*
 * Dispatches toolbar clicks to ViewImage by view id.
 */
package com.nd.android.pandareader.bookread.picture;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Menu of the toolbar: 1 back, 2 previous file, 3 next file, 4 rotate, 5 zoom in, 6 zoom out.
 * The toolbar hides after each choice.
 */
final class MenuClickListener implements View.OnClickListener {
	final ViewImage activity;

	MenuClickListener(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The toolbar hides first, even for an id that matches no item.
		activity.hideToolbar();
		switch (v.getId()) {
		case R.id.menu_item_1:
			activity.finish();
			break;
		case R.id.menu_item_2:
			activity.openPreviousFile();
			break;
		case R.id.menu_item_3:
			activity.openNextFile();
			break;
		case R.id.menu_item_4:
			activity.showRotateDialog();
			break;
		case R.id.menu_item_5:
			// imageViews[1] is the middle view that PageChangeCallback fills. scaleStep changes
			// only when the zoom really changed, so it counts steps that can be replayed on the
			// next image.
			if (activity.imageViews[1].zoomIn()) {
				activity.scaleStep--;
			}
			break;
		case R.id.menu_item_6:
			if (activity.imageViews[1].zoomOut()) {
				activity.scaleStep++;
			}
			break;
		}
	}
}
