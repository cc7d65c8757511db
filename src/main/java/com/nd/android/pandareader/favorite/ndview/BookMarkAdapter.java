/*
 * Backs a list with the BookMark objects given to setData and tags each row view with its
 * bookmark, so a click handler can read the bookmark back from the view. Until setData is called
 * the count is zero.
 */
package com.nd.android.pandareader.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.favorite.model.BookMark;

import java.util.ArrayList;

/**
 * Rows of bookmarks: the chapter (or the bookmark's summary) over the percent read. Each row is
 * tagged with its bookmark.
 */
public class BookMarkAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Raw list, so each element must be a BookMark because getView casts it.
	 */
	private ArrayList data;

	public BookMarkAdapter(Context context) {
		this.context = context;
	}

	public final void setData(ArrayList data) {
		this.data = data;
	}

	@Override
	public final int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public final Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one; the platform layout supplies both text1
		// and text2.
		View view = convertView != null ? convertView : View.inflate(context, android.R.layout.simple_list_item_2, null);
		BookMark mark = (BookMark) data.get(position);
		// An empty or null summary falls back to the chapter name, and a null chapter name then
		// shows as an empty line.
		String title = !TextUtils.isEmpty(mark.getSummary()) ? mark.getSummary() : mark.getChapterName();
		((TextView) view.findViewById(android.R.id.text1)).setText(title == null ? "" : title);
		((TextView) view.findViewById(android.R.id.text2)).setText(mark.getPercent() + "%");
		view.setTag(mark);
		return view;
	}
}
