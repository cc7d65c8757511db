/*
 * Gives bookmark pages empty defaults for refresh, getView, taps and deletion, and routes
 * getContentView to getView and onOptionsItemSelected to onMenuItemSelected, so subclasses
 * override only these. loadBookMarks reads rows through BookMarkManager with a fallback lookup,
 * and loadOnlineBookMarks adds a second try by url. openBookMark picks FileOpener for archive
 * files and FileBrowserHelper for the rest. showOptions opens a one-entry dialog handled by
 * BookMarkOptionsClickListener.
 */
package com.nd.android.pandareader.favorite;

import android.app.AlertDialog;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.FileOpener;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

/**
 * The base of the pages that list bookmarks: loads a book's bookmarks, opens one in the book, and
 * offers the operations on one.
 */
public class FavoriteLabel extends FavoriteBase {

	public void refresh() {
	}

	public View getView() {
		return null;
	}

	@Override
	public View getContentView() {
		return getView();
	}

	public void onBookMarkClick(BookMark bookMark) {
	}

	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onMenuItemSelected(item);
	}

	public void deleteBookMark(BookMark bookMark) {
	}

	public void deleteBookMarks(BookMark bookMark) {
	}

	/** The live bookmarks of a book, found by its id, or by its name when it has none. */
	protected final ArrayList loadBookMarks(String bookName, String bookId) {
		ArrayList marks = new ArrayList();
		BookMarkManager manager = new BookMarkManager();
		Cursor cursor = null;
		try {
			manager.open();
			// With a book id, the id is looked up; with none, bookName is used as the key instead.
			cursor = manager.query(TextUtils.isEmpty(bookId) ? bookName : bookId);
			// When that finds no row, its cursor is closed before the lookup by path with
			// bookName, so only one cursor is open at a time.
			if (cursor == null || cursor.getCount() == 0) {
				BookMarkManager.closeCursor(cursor);
				cursor = manager.queryByPath(bookName);
			}
			while (cursor != null && cursor.moveToNext()) {
				marks.add(BookMarkManager.toBookMark(cursor));
			}
		} catch (Exception e) {
			// On error the rows read so far are returned; finally still closes the cursor and the
			// manager.
			LogUtils.error(e);
		} finally {
			BookMarkManager.closeCursor(cursor);
			manager.close();
		}
		return marks;
	}

	/** The live bookmarks of an online book, by its id, then by its url. */
	protected final ArrayList loadOnlineBookMarks(String bookName, String bookId, String url) {
		ArrayList marks = loadBookMarks(bookName, bookId);
		if (marks.isEmpty() && !TextUtils.isEmpty(url)) {
			// The url is passed as the name with no id, so loadBookMarks looks it up as a key and
			// then as a path.
			marks = loadBookMarks(url, null);
		}
		return marks;
	}

	protected final void openBookMark(BookMark bookMark) {
		// A null bookmark opens nothing.
		if (bookMark != null && FileBrowserHelper.isArchiveName(bookMark.getAbsolutePath())) {
			FileOpener.openFavorite(activity, bookMark, null);
		} else if (bookMark != null) {
			// a book of its own opens in its reader at the bookmark, as a book of the history does
			FavoriteItem place = new FavoriteItem();
			// Only position fields are copied; the book id and url are not, so the book is found
			// by its path.
			place.setPath(bookMark.getPath());
			place.setLocation(bookMark.getLocation());
			place.setSectOffset(bookMark.getSectOffset());
			place.setActualOffset(bookMark.getActualOffset());
			place.setChapterIndex(bookMark.getChapterIndex());
			place.setChapterName(bookMark.getChapterName());
			place.setPageIndex(bookMark.getPageIndex());
			FileBrowserHelper.getInstance(activity).openFavorite(place);
		}
	}

	/** The operations on a bookmark: deleting it. */
	final void showOptions(int type, BookMark bookMark) {
		// The dialog has a single entry, so the listener only ever sees index 0, delete.
		new AlertDialog.Builder(activity)
				.setItems(new CharSequence[] { activity.getString(R.string.delete_hint) },
						new BookMarkOptionsClickListener(this, bookMark))
				.show();
	}
}
