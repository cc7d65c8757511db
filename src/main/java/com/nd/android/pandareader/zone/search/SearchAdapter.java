/*
 * Feeds the search list with one plain TextView per row. The text comes from a SearchItem, and the
 * item is also set as the view's tag so click handlers can tell history, suggestion and clear rows
 * apart. The list and the row height are set by the caller; the keyword is stored only so the
 * caller can tell what the current rows were built for.
 */
package com.nd.android.pandareader.zone.search;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the search list, one text line each; a row's tag is its SearchItem. Keeps the
 * keyword the rows were built for.
 */
final class SearchAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Expected to hold only SearchItem objects, because getView casts each one; null counts as an
	 * empty list.
	 */
	private ArrayList items;
	private String keyword;
	/**
	 * A row height in pixels; 0 or less lets each row wrap its text.
	 */
	private int itemHeight;

	SearchAdapter(Activity activity) {
		this.activity = activity;
	}

	void setItems(ArrayList items) {
		this.items = items;
	}

	void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	String getKeyword() {
		return keyword;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views recycled by the list are reused only when they are TextViews, so a different
		// recycled view is never cast.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		// Layout params are set on every bind so that a recycled row picks up a row height changed
		// since it was made.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				itemHeight > 0 ? itemHeight : AbsListView.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER_VERTICAL);
		SearchItem item = (SearchItem) getItem(position);
		// A missing item shows as a blank row, and its tag becomes null.
		view.setText(item == null ? "" : item.text);
		view.setTag(item);
		return view;
	}
}
