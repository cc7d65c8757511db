/*
 * Forwards the continue button of an upload row to the item's callback as onItemSelected with the
 * stored row position. When the item has no callback, the click does nothing.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Continues the upload of one row (position is the one-based row of the upload list).
 */
final class ContinueClickListener implements View.OnClickListener {
	final UploadShareAdapter adapter;
	private final UploadItem item;
	private final int position;

	ContinueClickListener(UploadShareAdapter adapter, UploadItem item, int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (item.getCallback() != null) {
			item.getCallback().onItemSelected(position);
		}
	}
}
