/*
 * Supplies rows for a table-of-contents list built from OutlineItem entries. Each row is a chapter
 * view whose name, child and expand state, height and left indent come from its item. Only the row
 * at selectedIndex gets the highlighted background and red text. setSelectedIndex changes which
 * row that is for later getView calls.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.epub.NdEpubChapterView;
import com.nd.android.pandareader.bookread.pdf.OutlineItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

public final class OutlineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;
	private int selectedIndex;
	/**
	 * Row heights in pixels: 50 dp for nested items (level above 1) and 60 dp for top-level items.
	 */
	private int childItemHeight;
	private int topItemHeight;
	private int textColor= Color.DKGRAY;

	public OutlineAdapter(Context context, ArrayList items,
			int selectedIndex) {
		this.context = context;
		topItemHeight = ReaderUtils.dpToPixels(60.0F);
		childItemHeight = ReaderUtils.dpToPixels(50.0F);
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final int getCount() {
		if (this.items == null)
			return 0;
		return items.size();
	}

	/**
	 * Items are not exposed through the adapter; getView reads them directly from the list given
	 * to the constructor.
	 */
	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0L;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// convertView is ignored, so every call builds a new row view.
		NdEpubChapterView chapterView = new NdEpubChapterView(context, position);
		int unit = ReaderUtils.dpToPixels(10.0F);
		int indent = ((OutlineItem)items.get(position)).level * unit;
		chapterView.setChapterName(((OutlineItem)items.get(position)).title);
		chapterView.setHasChild(((OutlineItem)items.get(position)).hasSubItem);
		chapterView.setExpanded(((OutlineItem)items.get(position)).isExpanded);
		chapterView.setIsChild(((OutlineItem)items.get(position)).level > 1);
		if (((OutlineItem)items.get(position)).level > 1) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, childItemHeight);
			chapterView.setLayoutParams(params);
		}
		else {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, topItemHeight);
			chapterView.setLayoutParams(params);
		}
		if (position == this.selectedIndex) {
			// Besides the highlight background and red text, the selected row carries a "selected"
			// tag.
			chapterView.setTag(new String("selected"));
			chapterView.setBackgroundResource(R.drawable.list_height_selector);
			chapterView.setColor(ApplicationInit.appContext.getResources().getColor(R.color.uniform_red));
		}
		else {
			chapterView.setBackgroundResource(R.drawable.list_selector);
			chapterView.setColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.uniform_list_text_selector));
		}
		// Left padding is one unit plus 10 dp per level: a level-3 item gets 10 + 30 = 40 dp in
		// pixels. The right padding is 10 raw pixels.
		chapterView.setPadding(unit + indent, 0, 10, 0);
		return chapterView;
	}
}
