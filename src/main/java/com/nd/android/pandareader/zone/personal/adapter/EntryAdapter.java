/*
 * Builds every row of the personal lists in code and leaves subclasses to supply the holder,
 * picture url, text and an optional trailing view. getView calls imageOf, textOf, createHolder and
 * extraOf in that order, so extraOf receives the finished holder and can keep its view on it. The
 * owner sets the list, the drawable cache and the scroll state. Pictures skipped during a fling
 * are left for the scroll listeners, which request them from the row tags once scrolling stops.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.util.ReaderUtils;

import java.util.List;

/**
 * The lists of the personal pages: one row per entry, its picture (loaded through the drawable
 * cache while the list is not flung) and its text lines; the row's tag is the row's holder.
 */
abstract class EntryAdapter extends BaseAdapter {
	final Activity activity;
	List entryList;
	DrawableCache drawablePullover;
	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE, so pictures load before the first scroll event.
	 */
	int scrollState;
	/**
	 * One listener serves all rows, and it tells the rows apart by the holder in the view's tag.
	 */
	View.OnClickListener rowClickListener;

	EntryAdapter(Activity activity) {
		this.activity = activity;
	}

	public final void setEntryList(List entryList) {
		// Only stores the list; the caller must call notifyDataSetChanged for the list to redraw.
		this.entryList = entryList;
	}

	public final void setDrawablePullover(DrawableCache drawablePullover) {
		this.drawablePullover = drawablePullover;
	}

	public final void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public final int getCount() {
		return entryList == null ? 0 : entryList.size();
	}

	@Override
	public final Object getItem(int position) {
		return entryList == null ? null : entryList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/** The holder of a new row, for the entry at the position. */
	abstract ViewHolder createHolder(ImageView imageView, Object entry);

	/** The picture url of the entry; null for none. */
	abstract String imageOf(Object entry);

	/** The text lines of the entry. */
	abstract String textOf(Object entry);

	/** A view shown at the end of the row for its holder; none by default. */
	View extraOf(ViewHolder holder) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object entry = getItem(position);
		// A fresh row is built on every call and convertView is not reused, so no state of an
		// earlier entry carries over.
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = ReaderUtils.dpToPixels(8);
		row.setPadding(padding, padding, padding, padding);
		ImageView imageView = new ImageView(activity);
		String image = imageOf(entry);
		if (!TextUtils.isEmpty(image)) {
			int size = ReaderUtils.dpToPixels(48);
			// The ImageView goes into the row only when there is a url, but the holder gets it
			// either way.
			row.addView(imageView, new LinearLayout.LayoutParams(size, size));
		}
		TextView text = new TextView(activity);
		text.setText(textOf(entry));
		text.setPadding(padding, 0, 0, 0);
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		ViewHolder holder = createHolder(imageView, entry);
		View extra = extraOf(holder);
		if (extra != null) {
			row.addView(extra);
		}
		holder.absListView = parent instanceof AbsListView ? (AbsListView) parent : null;
		holder.position = position;
		holder.imageUrl = image;
		row.setTag(holder);
		if (rowClickListener != null) {
			row.setOnClickListener(rowClickListener);
		}
		// During a fling no picture is requested here, and the idle pass over the visible rows
		// asks for it later.
		if (!TextUtils.isEmpty(image) && drawablePullover != null
				&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			drawablePullover.display(null, holder);
		}
		return row;
	}
}
