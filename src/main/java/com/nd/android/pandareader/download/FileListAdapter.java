/*
 * Lists the names in the manager's bookTypes as one plain text row each, for the category view of
 * finished downloads. The manager is the Context used to inflate the rows. A null bookTypes shows
 * an empty list.
 */
package com.nd.android.pandareader.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The categories of finished downloads (book, magazine, typeface, ...), by the names of the
 * page's book types.
 */
final class FileListAdapter extends BaseAdapter {
	final DownloadAchieveManager manager;

	FileListAdapter(DownloadAchieveManager manager) {
		this.manager = manager;
	}

	@Override
	public final int getCount() {
		// A null bookTypes gives zero rows, so getItem and getView are never asked for a position.
		return manager.bookTypes == null ? 0 : manager.bookTypes.length;
	}

	@Override
	public final Object getItem(int position) {
		return manager.bookTypes[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView. Otherwise a new simple_list_item_1
		// row is inflated, with the manager as its Context.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(manager, android.R.layout.simple_list_item_1, null);
		view.setText(manager.bookTypes[position]);
		return view;
	}
}
