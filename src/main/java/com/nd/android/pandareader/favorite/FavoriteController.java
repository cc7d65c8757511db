/*
 * Builds the history list from FavoriteStore.query(true), newest first, into the items list that
 * HistoryAdapter reads. Every create, resume, delete or clear ends in refresh, which refills that
 * list and switches between the empty and the filled layout. Taps open a record through
 * FileBrowserHelper; long presses go to DetailItemLongClickListener. handleItem builds the dialogs
 * and gives their listener classes this controller and the record, and deleteItem, onConfirm and
 * onDialogClosed are the package-level entry points that change or reload the history.
 */
package com.nd.android.pandareader.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The history tab of the favourites page: the books read, newest first. A tap opens the book where
 * it was left; a long press offers to open it, delete it from the history, or clear the history.
 */
public class FavoriteController extends FavoriteBase {
	private View contentView;
	/**
	 * Shared by refresh, the adapter and onConfirm; after each refresh it holds exactly the live
	 * records just read, so clearing works on what the list shows.
	 */
	private final ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
	private final HistoryAdapter adapter = new HistoryAdapter();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		contentView = View.inflate(activity, R.layout.label_nddata, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows get their record as tag in HistoryAdapter.getView.
				if (view.getTag() instanceof FavoriteItem) {
					openItem((FavoriteItem) view.getTag());
				}
			}
		});
		listView.setOnItemLongClickListener(new DetailItemLongClickListener(this));
		refresh();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reads the live history again. */
	@Override
	public final void refresh() {
		// Cleared first, so after a failed read the list holds only the rows read before the
		// failure, never stale ones.
		items.clear();
		FavoriteStore store = new FavoriteStore();
		Cursor cursor = null;
		try {
			store.open();
			cursor = store.query(true);
			while (cursor != null && cursor.moveToNext()) {
				FavoriteItem item = new FavoriteItem();
				// Positions follow HISTORY_COLUMNS: 0 AbsoluteFileName, 1 BookName, 2 MarkPlace, 3
				// SectOffset, 5 LastReadTime, 7 Percentum, 8 ChapterName, 9 ChapterIndex, 11
				// BookId, 14 BookUrl; no other column is read here.
				item.setPath(cursor.getString(0));
				item.setName(cursor.getString(1));
				item.setLocation(cursor.getLong(2));
				item.setSectOffset(cursor.getInt(3));
				item.setTime(cursor.getLong(5));
				item.setPercent(cursor.getInt(7));
				item.setChapterName(cursor.getString(8));
				item.setChapterIndex(cursor.getInt(9));
				item.setBookId(cursor.getString(11));
				item.setUrl(cursor.getString(14));
				items.add(item);
			}
		} catch (Exception e) {
			// A failing read is only logged; the rows read so far are shown.
			LogUtils.error(e);
		} finally {
			FavoriteStore.closeCursor(cursor);
			store.close();
		}
		adapter.notifyDataSetChanged();
		// The guard skips the layout switch when refresh runs before onCreate has built the view.
		if (contentView != null) {
			contentView.findViewById(R.id.layout_none).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			contentView.findViewById(R.id.layout_has).setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	/** Opens the book of the record. */
	final void openItem(FavoriteItem item) {
		// A record without a path, such as one made by FavoriteStore.addBookId, is not opened.
		if (item != null && !TextUtils.isEmpty(item.getPath())) {
			FileBrowserHelper.getInstance(activity).openFavorite(item);
		}
	}

	/**
	 * 0 asks whether to delete the record, 1 whether to clear the history, 2 offers the operations
	 * on the record.
	 */
	final void handleItem(int code, FavoriteItem item) {
		switch (code) {
		case 0:
			new AlertDialog.Builder(activity).setMessage(R.string.common_dialog_delMsg)
					.setPositiveButton(R.string.common_button_confirm, new DeleteBookMarkListener(this, item))
					.setNegativeButton(R.string.common_button_cancel, new FavoriteDialogDismissListener(this)).show();
			break;
		case 1:
			new AlertDialog.Builder(activity).setMessage(R.string.clear_favorite_hint)
					.setPositiveButton(R.string.common_button_confirm, new FavoriteDialogOkListener(this))
					.setNegativeButton(R.string.common_button_cancel, new FavoriteDialogRefreshListener(this)).show();
			break;
		case 2:
			// The entries come in this order and the listener receives the index of the one
			// picked: 0 the book's title, 1 delete, 2 clear.
			new AlertDialog.Builder(activity)
					.setItems(new CharSequence[] { title(item), activity.getString(R.string.delete_hint),
							activity.getString(R.string.common_button_clear) }, new BookMarkOptionsListener(this, item))
					.show();
			break;
		default:
			break;
		}
	}

	/** Takes the record's book off the history. */
	final void deleteItem(FavoriteItem item) {
		FavoriteStore store = new FavoriteStore();
		store.open();
		// removeHistory deletes every row with this path, disabled ones included; the list is then
		// read again.
		store.removeHistory(item.getPath());
		store.close();
		refresh();
	}

	/** Clears the history. */
	final void onConfirm() {
		FavoriteStore store = new FavoriteStore();
		store.open();
		// Only the paths of the records listed now are removed, and each removal deletes all rows
		// of that path.
		for (FavoriteItem item : items) {
			store.removeHistory(item.getPath());
		}
		store.close();
		refresh();
	}

	final void onDialogClosed() {
		refresh();
	}

	/**
	 * The stored title, else the file name of the path (for "books/a.txt" it is "a.txt"), else an
	 * empty title when there is no path.
	 */
	private static String title(FavoriteItem item) {
		if (!TextUtils.isEmpty(item.getTitle())) {
			return item.getTitle();
		}
		return item.getPath() == null ? "" : new File(item.getPath()).getName();
	}

	/** Rows of history records, tagged with their records. */
	private final class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids change whenever refresh reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Activity context = activity;
			// A recycled row is reused as it is; both text views and the tag are set again below,
			// so nothing of the earlier record remains.
			View view = convertView != null ? convertView : View.inflate(context, android.R.layout.simple_list_item_2, null);
			FavoriteItem item = items.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(title(item));
			// The second line reads, for example, "Chapter 3  42%" with two spaces, or just "42%"
			// when the record has no chapter name.
			String chapter = item.getChapterName() == null ? "" : item.getChapterName() + "  ";
			((TextView) view.findViewById(android.R.id.text2)).setText(chapter + item.getPercent() + "%");
			// The tap listener set in onCreate takes the record from this tag.
			view.setTag(item);
			return view;
		}
	}
}
