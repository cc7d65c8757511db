/*
 * Sends every long press on a list row to onListLongClick, dropping position and id, and returns
 * true so the press counts as handled and no click follows.
 */
package com.nd.android.pandareader.common.content;

import android.view.View;
import android.widget.AdapterView;

final class ContentItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final ContentActivity activity;

	ContentItemLongClickListener(ContentActivity activity) {
		this.activity = activity;
	}

	public final boolean onItemLongClick(AdapterView parent,
			View view, int position, long id) {
		this.activity.onListLongClick();
		return true;
	}
}
