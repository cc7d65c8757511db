/*
 * List adapter over the chapter entries that addChapter adds in order. Row depth comes only from
 * each entry's level: hasChildren compares a row with the next one, height and left padding grow
 * with the level, and the row at selectedIndex gets the highlight background and red text.
 * selectChapter both marks a row and tells the caller where to scroll.
 */
package com.nd.android.pandareader.bookread.epub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of one page of the EPUB contents: level-one chapters with the sub-chapters under
 * them, indented by level; the selected chapter is drawn red.
 */
final class EpubChapterAdapter extends BaseAdapter {
	private final Context context;
	private final List items = new ArrayList();
	/**
	 * -1 means no row is selected.
	 */
	private int selectedIndex = -1;
	private int leafCount;

	EpubChapterAdapter(Context context) {
		this.context = context;
	}

	final void addChapter(EpubChapterEntry entry) {
		items.add(entry);
	}

	/** Number of level-one chapters on the page */
	final void setLeafCount(int count) {
		this.leafCount = count;
	}

	/** Marks the row at index selected; returns the row to scroll to (0 when none) */
	final int selectChapter(int index) {
		// The index is stored even when out of range; then no row matches and nothing is
		// highlighted, while 0 is returned.
		this.selectedIndex = index;
		return index >= 0 && index < items.size() ? index : 0;
	}

	/** Index of the chapter of a row within the page */
	final int getChapterIndex(int position) {
		return position;
	}

	/** True when the chapter of the row has sub-chapters (the next row is deeper) */
	final boolean hasChildren(int position) {
		// Example: levels 1, 2, 1 give true for row 0 and false for rows 1 and 2; the last row
		// never has children.
		return position + 1 < items.size()
				&& ((EpubChapterEntry) items.get(position + 1)).getLevel() > ((EpubChapterEntry) items.get(position)).getLevel();
	}

	@Override
	public final int getCount() {
		return items.size();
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
		EpubChapterEntry entry = (EpubChapterEntry) items.get(position);
		// A fresh view is made for every row; convertView is not reused.
		NdEpubChapterView view = new NdEpubChapterView(context, position);
		int indent = ReaderUtils.dpToPixels(10.0F);
		view.setChapterName(entry.getTitle());
		view.setHasChild(hasChildren(position));
		view.setExpanded(entry.isExpanded());
		view.setIsChild(entry.getLevel() > 1);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				ReaderUtils.dpToPixels(entry.getLevel() > 1 ? 50.0F : 60.0F)));
		if (position == selectedIndex) {
			view.setBackgroundResource(R.drawable.list_height_selector);
			view.setColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		} else {
			view.setBackgroundResource(R.drawable.list_selector);
			view.setColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
		}
		// indent is 10dp in pixels, so a level-one row starts 2 indents in and a level-two row 3;
		// the right padding is a raw 10 pixels.
		view.setPadding(indent + indent * entry.getLevel(), 0, 10, 0);
		return view;
	}
}
