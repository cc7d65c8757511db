/*
 * Leaves the activity's edit mode on a cancel request, but only when the shelf edit panel is found
 * and visible; otherwise the cancel does nothing.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class BookShelfEditCallback implements EditViewListener {
	final BookShelfActivity activity;
	
	BookShelfEditCallback(BookShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void cancelEdit() {
		View editView = activity.findViewById(R.id.shelf_edit_main_view);
		if((editView != null) && (editView.getVisibility() == View.VISIBLE))
		{
			activity.exitEditMode();
		}
	}
}
