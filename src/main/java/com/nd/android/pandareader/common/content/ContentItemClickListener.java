/*
 * Passes chapter-list item clicks, with position and id unchanged, to the activity's
 * onListItemClick hook.
 */
package com.nd.android.pandareader.common.content;

import android.view.View;
import android.widget.AdapterView;

final class ContentItemClickListener implements AdapterView.OnItemClickListener {
	final ContentActivity activity;

	ContentItemClickListener(ContentActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
		this.activity.onListItemClick(parent, view, position,
				id);
	}
}
