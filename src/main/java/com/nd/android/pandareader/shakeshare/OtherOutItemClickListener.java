/*
 * Uses getItemAtPosition on the list itself, which accounts for any header rows, and passes the
 * row's ShareItem to downloadBooks inside a one-element list. Any other row object is ignored.
 */
package com.nd.android.pandareader.shakeshare;

import java.util.ArrayList;

import android.view.View;
import android.widget.AdapterView;

/**
 * List of books taken from my shares: a click downloads the book of that row.
 */
final class OtherOutItemClickListener implements AdapterView.OnItemClickListener {
	final ShakeShareActivity activity;

	OtherOutItemClickListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ShareItem) {
			ArrayList books = new ArrayList();
			books.add(item);
			ShakeShareActivity.downloadBooks(activity, books);
		}
	}
}
