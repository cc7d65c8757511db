/*
 * Hides the viewer's toolbar when the clicked view has the id layout_menu, and does nothing for
 * any other view this listener is set on.
 */
package com.nd.android.pandareader.bookread.picture;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * A click beside the menu hides the toolbar; clicks on the tool strip itself are swallowed.
 */
final class ToolbarClickListener implements View.OnClickListener {
	final ViewImage activity;

	ToolbarClickListener(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.layout_menu) {
			activity.hideToolbar();
		}
	}
}
