/*
 * The body is empty, so a click on any row, the header included, has no effect. Row actions come
 * only from the buttons wired by CancelClickListener and ContinueClickListener.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a row of the upload list changes nothing: the header row is empty and the other rows
 * act through their own buttons (cancel, continue).
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final ShakeShareActivity activity;

	ItemClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
