/*
 * Backs a list view with an untyped ArrayList of SearchResult items. setResults swaps in a new
 * list, and getView shows each item's text in a plain TextView.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.text.search.SearchResult;

import java.util.ArrayList;

/**
 * Lists the matches of a book search, one line of surrounding text per match.
 */
final class SearchResultAdapter extends BaseAdapter {

	private final Context context;

	private ArrayList results = new ArrayList();

	SearchResultAdapter(Context context) {
		this.context = context;
	}

	final void setResults(ArrayList results) {
		this.results = results;
	}

	@Override
	public final int getCount() {
		// A null list set through setResults gives a count of 0.
		return results == null ? 0 : results.size();
	}

	@Override
	public final Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position, so ids follow the current list and change when it is replaced.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new one is made with the
		// adapter's context.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(((SearchResult) results.get(position)).text);
		return view;
	}
}
