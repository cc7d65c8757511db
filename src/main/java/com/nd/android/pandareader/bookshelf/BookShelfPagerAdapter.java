/*
 * a(ViewGroup, int) makes a page when asked, stores it in pages by index and adds it to the
 * container. a(ViewGroup, int, Object) takes a page out again and keeps its view in recycledViews.
 * A reused view keeps its search listeners, and only its table is filled again by
 * BookShelfActivity.buildPage. The page count is worked out from activity.fileList and pageMetrics
 * on every call to c().
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nd.android.pandareader_ssj.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The pages of the shelf: one table of covers per page under a search bar, made as the pager needs
 * them and kept by page number; views the pager lets go are used again.
 */
public final class BookShelfPagerAdapter extends nd.android.support.v4.view.k {
	final BookShelfActivity activity;
	private final Context context;
	/**
	 * Holds only the pages made at present, so getPageView gives null for any other index.
	 */
	private final HashMap<Integer, View> pages = new HashMap<Integer, View>();
	/**
	 * Views taken out wait here. add appends and remove takes from the head, so the oldest view is
	 * reused first.
	 */
	private final LinkedList<View> recycledViews = new LinkedList<View>();

	public BookShelfPagerAdapter(BookShelfActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/** The table of a page, null when the page is not made. */
	public final View getPageView(int page) {
		View panel = pages.get(Integer.valueOf(page));
		// Returns the table inside the page, the grid of covers, rather than the whole panel.
		return panel == null ? null : panel.findViewById(R.id.shelf_tablelayout);
	}

	/** How many pages the shelf has. */
	public final int getPageViewCount() {
		return c();
	}

	public final View getCurrentPageView() {
		// Uses the activity's currentPage, so this is null while that page is not made.
		return getPageView(activity.currentPage);
	}

	public final int getPageCount() {
		return c();
	}

	/** Makes the pages again from the shelf's files. */
	public final void refresh() {
		a();
	}

	@Override
	public final Object a(ViewGroup viewGroup, int page) {
		View view;
		// Listeners are set only on newly inflated views. A recycled view keeps the ones from its
		// first making, all tied to the same activity.
		if (recycledViews.isEmpty()) {
			view = View.inflate(context, R.layout.shelf_panel_layout, null);
			// the page's search bar searches the shelf; it starts folded (no search button)
			View panel = view.findViewById(R.id.panel_bs_shelf_opt);
			EditText searchText = (EditText) panel.findViewById(R.id.search_text);
			searchText.setOnEditorActionListener(new SearchEditorActionListener(activity));
			searchText.setOnTouchListener(new SearchTouchListener(activity, panel));
			searchText.setOnFocusChangeListener(new SearchFocusListener(activity, panel));
			searchText.addTextChangedListener(new SearchTextWatcher(activity));
			panel.findViewById(R.id.btn_search).setOnClickListener(new SearchClickListener(activity, searchText));
			BookShelfActivity.showSearchPanelOf(activity, panel, true);
		} else {
			view = recycledViews.remove();
		}
		// The table is filled for this page number on both paths, so a reused view shows the right
		// books.
		BookShelfTableLayout table = (BookShelfTableLayout) view.findViewById(R.id.shelf_tablelayout);
		if (table != null) {
			BookShelfActivity.buildPage(activity, context, table, page, activity.pageMetrics);
		}
		// Replaces any view already stored under this page index.
		pages.put(Integer.valueOf(page), view);
		viewGroup.addView(view);
		return view;
	}

	@Override
	public final void a(ViewGroup viewGroup, int page, Object obj) {
		viewGroup.removeView((View) obj);
		pages.remove(Integer.valueOf(page));
		// The removed view is kept for the next a(ViewGroup, int).
		recycledViews.add((View) obj);
	}

	@Override
	public final boolean a(View view, Object obj) {
		// A page is known by its own view, the object that a(ViewGroup, int) returns.
		return view == obj;
	}

	@Override
	public final int b() {
		// Every page is made again on a refresh.
		return -2;
	}

	/** Pages of columns x rows books; an empty shelf still has one page. */
	@Override
	public final int c() {
		int count = activity.fileList == null ? 0 : activity.fileList.size();
		// Nine books per page without metrics. Example: 3 columns by 4 rows give 12 per page, so
		// 12 books make (11)/12 + 1 = 1 page and 13 books make 12/12 + 1 = 2.
		int perPage = activity.pageMetrics == null ? 9 : activity.pageMetrics.getColumnCount() * activity.pageMetrics.getRowCount();
		return count == 0 ? 1 : (count - 1) / perPage + 1;
	}
}
