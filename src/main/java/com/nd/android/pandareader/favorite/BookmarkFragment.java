/*
 * Shows the bookmark list built from BookMarkManager's cursor and keeps it current. onCreate
 * inflates the layout, wires one adapter and the row listeners, and loads once; onResume and every
 * deletion load again through refresh. refresh copies only the rows whose delete flag is 0 into a
 * new list, hands it to the adapter and switches between the empty and the filled layout. Taps go
 * to openBookMark in the base class, and deleting removes the row by its identifying fields before
 * loading again.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.ndview.BookMarkAdapter;
import com.nd.android.pandareader_ssj.R;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The bookmark tab of the favourites page: every live bookmark, newest first. A tap opens the book
 * at the bookmark, a long press offers to delete it.
 */
public class BookmarkFragment extends FavoriteLabel {
	private View contentView;
	private ListView listView;
	private BookMarkAdapter adapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		contentView = View.inflate(activity, R.layout.label_nddata, null);
		listView = (ListView) contentView.findViewById(R.id.listView);
		adapter = new BookMarkAdapter(activity);
		listView.setAdapter(adapter);
		// Two separate listener objects serve taps and long presses; each only passes the tagged
		// bookmark back to this fragment.
		listView.setOnItemClickListener(new BookmarkItemListener(this));
		listView.setOnItemLongClickListener(new BookmarkItemListener(this));
		refresh();
	}

	@Override
	public final View getView() {
		return contentView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public final void refresh() {
		// The list is built in full before setData, so the adapter holds either the old list or
		// the complete new one.
		ArrayList marks = new ArrayList();
		BookMarkManager manager = new BookMarkManager();
		Cursor cursor = null;
		try {
			manager.open();
			cursor = manager.queryMarks();
			while (cursor != null && cursor.moveToNext()) {
				BookMark mark = BookMarkManager.toBookMark(cursor);
				if (mark.getDelFlag() == 0) {
					marks.add(mark);
				}
			}
		} finally {
			// The closing runs in finally, so an exception from the query still frees the cursor
			// and the database before it passes to the caller; the adapter then keeps its old
			// list.
			BookMarkManager.closeCursor(cursor);
			manager.close();
		}
		adapter.setData(marks);
		adapter.notifyDataSetChanged();
		// With no live bookmark, layout_none shows and layout_has hides; with at least one, the
		// reverse.
		contentView.findViewById(R.id.layout_none).setVisibility(marks.isEmpty() ? View.VISIBLE : View.GONE);
		contentView.findViewById(R.id.layout_has).setVisibility(marks.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void onBookMarkClick(BookMark bookMark) {
		openBookMark(bookMark);
	}

	@Override
	public final void deleteBookMark(BookMark bookMark) {
		BookMarkManager manager = new BookMarkManager();
		manager.open();
		// removeBookMark gets the book id, path and every position field of the bookmark; the
		// refresh after it reads the list again so the screen follows the database.
		manager.removeBookMark(bookMark.getBookId(), bookMark.getPath(), bookMark.getLocation(), bookMark.getChapterIndex(), bookMark.getPageId(),
				bookMark.getLineNum(), bookMark.getSummary(), bookMark.getStart());
		manager.close();
		refresh();
	}
}
