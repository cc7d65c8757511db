/*
 * Both callbacks are empty, so moving the selection by trackball or keys, or losing it, never
 * changes the upload list or starts an upload.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection in the upload list (trackball or keys) changes nothing: rows act through their buttons.
 */
final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ShakeShareActivity activity;

	ItemSelectedListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
