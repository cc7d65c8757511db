/*
 * Flips one ShareItem's selected flag and copies it onto the row's select view, so the view's
 * drawable state follows. The activity updates the add button last, so the button sees the new
 * flag.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Selects or deselects one random book.
 */
final class RandomItemClickListener implements View.OnClickListener {
	final ShakeShareActivity activity;
	private final View selectView;
	private final ShareItem item;

	RandomItemClickListener(ShakeShareActivity activity, View selectView, ShareItem item) {
		this.activity = activity;
		this.selectView = selectView;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		item.setSelected(!item.isSelected());
		selectView.setSelected(item.isSelected());
		activity.updateAddButton();
	}
}
