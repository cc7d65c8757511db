/*
 * Loads book notes from a FavoriteStore into the notes list, which NoteAdapter shows. refreshList
 * is called on create and after every change, and always rebuilds the list in full from the store.
 * Taps and long presses go to listener classes that call back into toBookFragment and
 * performAction. Deleting, copying and confirming all act on the BookNoteItem tagged on the row.
 */
package com.nd.android.pandareader.favorite;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.FileOpener;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

/**
 * The list of book notes: the notes named by the "ids" argument (ids joined by commas), else the
 * notes of the book at "absolutePath". A tap opens the book at the note (in edit mode it asks to
 * delete it); a long press offers to open, delete or copy the note.
 */
public class BookNoteEditFragment extends FavoriteBase {
	/**
	 * Set from the arguments and read by the tap listener to decide between opening and asking to
	 * delete.
	 */
	boolean editMode;
	private String ids;
	private String bookPath;
	private View contentView;
	/**
	 * Shared by refreshList and NoteAdapter; it is changed only on reload, followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<BookNoteItem> notes = new ArrayList<BookNoteItem>();
	private final NoteAdapter adapter = new NoteAdapter();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// With no arguments, editMode is false and both filters are null, so every note from
		// queryHistory is listed.
		if (bundle != null) {
			editMode = bundle.getBoolean("editMode", false);
			ids = bundle.getString("ids");
			bookPath = bundle.getString("absolutePath");
		}
		contentView = View.inflate(activity, R.layout.label_nddata, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NoteItemClickListener(this));
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag() instanceof BookNoteItem) {
					showOptions((BookNoteItem) view.getTag());
				}
				// Returns true even for a row with no note, so a long press is never also taken as
				// a tap.
				return true;
			}
		});
		refreshList();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle args) {
		editMode = args.getBoolean("editMode", editMode);
		// ids is replaced even when the bundle lacks it, which leaves it null and falls back to
		// the path filter.
		ids = args.getString("ids");
		refreshList();
	}

	/** Reads the notes again. */
	final void refreshList() {
		notes.clear();
		FavoriteStore store = new FavoriteStore();
		try {
			// The store is closed in finally, even when open or a query throws. In that case, only
			// the notes read so far are shown.
			store.open();
			if (!TextUtils.isEmpty(ids)) {
				// Each id is trimmed: "3, 7" queries "3" and then "7", and their notes are joined
				// in that order.
				for (String id : ids.split(",")) {
					readNotes(store.queryNote(id.trim()));
				}
			} else {
				readNotes(store.queryHistory());
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			store.close();
		}
		adapter.notifyDataSetChanged();
		if (contentView != null) {
			// The "none" and "has" layouts are toggled together, so exactly one of them is
			// visible.
			contentView.findViewById(R.id.layout_none).setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
			contentView.findViewById(R.id.layout_has).setVisibility(notes.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	private void readNotes(Cursor cursor) {
		try {
			while (cursor != null && cursor.moveToNext()) {
				// Rows with a nonzero value in column 22 are skipped.
				if (cursor.getInt(22) != 0) {
					continue;
				}
				String path = cursor.getString(1);
				// The path filter applies only when no ids are given, and an empty bookPath lets
				// every path through.
				if (TextUtils.isEmpty(ids) && !TextUtils.isEmpty(bookPath) && !bookPath.equals(path)) {
					continue;
				}
				BookNoteItem note = new BookNoteItem();
				note.setId(cursor.getInt(0));
				note.setPath(path);
				note.setFilePath(path);
				note.setName(cursor.getString(2));
				note.setPercent(cursor.getInt(8));
				note.setChapterName(cursor.getString(9));
				note.setChapterIndex(cursor.getInt(10));
				note.setBookId(cursor.getString(12));
				note.setBookOffset(cursor.getLong(13));
				note.setNoteText(cursor.getString(16));
				note.setBeginOffset(cursor.getLong(17));
				note.setEndOffset(cursor.getLong(18));
				note.setColorIndex(cursor.getInt(19));
				note.setRemark(cursor.getString(20));
				notes.add(note);
			}
		} finally {
			// Closes the cursor even if reading a column throws. A null cursor adds nothing.
			FavoriteStore.closeCursor(cursor);
		}
	}

	/** Opens the book at the note: an archive's entry through the archive, a book of its own in its reader. */
	final void toBookFragment(BookNoteItem note) {
		// Archive entries go through FileOpener with the note itself. Other books get a
		// FavoriteItem built from the note's location, section offset and chapter.
		if (FileBrowserHelper.isArchiveName(note.getAbsolutePath())) {
			FileOpener.openFavoriteEntry(activity, note, null);
		} else {
			FavoriteItem place = new FavoriteItem();
			place.setPath(note.getAbsolutePath());
			place.setLocation(note.getLocation());
			place.setSectOffset(note.getSectOffset());
			place.setChapterIndex(note.getChapterIndex());
			place.setChapterName(note.getChapterName());
			FileBrowserHelper.getInstance(activity).openFavorite(place);
		}
	}

	/** 0 deletes the note, 1 copies its text, 3 asks whether to delete it. */
	final void performAction(int action, BookNoteItem note) {
		switch (action) {
		case 0: {
			FavoriteStore store = new FavoriteStore();
			store.open();
			// Deletes by id right away, with no confirmation. Confirmation comes only through
			// action 3.
			store.deleteNote(note.getId());
			store.close();
			refreshList();
			break;
		}
		case 1: {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the same text the row shows: the remark, or else the note text.
			clipboard.setPrimaryClip(ClipData.newPlainText("note", text(note)));
			break;
		}
		case 3:
			new AlertDialog.Builder(activity).setMessage(R.string.common_dialog_delMsg)
					.setPositiveButton(R.string.common_button_confirm, new NoteDeleteConfirmListener(this, note))
					.setNegativeButton(R.string.common_button_cancel, new RefreshListListener(this)).show();
			break;
		default:
			// Any other action, 2 included, does nothing.
			break;
		}
	}

	private void showOptions(BookNoteItem note) {
		new AlertDialog.Builder(activity)
				.setItems(new CharSequence[] { note.getChapterName() == null ? "" : note.getChapterName(),
						activity.getString(R.string.delete_hint), activity.getString(android.R.string.copy) },
						new NoteItemDialogListener(this, note))
				.show();
	}

	private static String text(BookNoteItem note) {
		// Never returns null, so rows and the clipboard always get a string.
		return !TextUtils.isEmpty(note.getRemark()) ? note.getRemark() : (note.getNoteText() == null ? "" : note.getNoteText());
	}

	/** Rows of notes: the note over its chapter; each row is tagged with its note. */
	private final class NoteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is. A new one is a two-line simple_list_item_2 row.
			View view = convertView != null ? convertView : View.inflate(activity, android.R.layout.simple_list_item_2, null);
			BookNoteItem note = notes.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(text(note));
			((TextView) view.findViewById(android.R.id.text2)).setText(note.getChapterName() == null ? "" : note.getChapterName());
			// The tag is what the long-press listener reads to find the row's note.
			view.setTag(note);
			return view;
		}
	}
}
