/*
 * Shows a list of finished downloads as one line of text each, reading from a list that setItems
 * hands in.
 */
package com.nd.android.pandareader.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * The finished downloads of one category, by name.
 */
final class AchieveAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList items;

	AchieveAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept as given; callers must call notifyDataSetChanged themselves for a shown
	 * list to change.
	 */
	final void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		Object item = items.get(position);
		// A File shows its name without the folder; anything else shows its string form, "null"
		// for a null entry.
		view.setText(item instanceof File ? ((File) item).getName() : String.valueOf(item));
		return view;
	}
}
