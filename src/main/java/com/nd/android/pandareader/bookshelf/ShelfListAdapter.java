/*
 * List adapter for one shelf folder. showFolder records the list view and the folder, reloads the
 * entries from BookFileUtils.listShelfFiles, and binds itself as adapter and click listener. goUp
 * and refresh work by calling showFolder again. Each row shows a file's display name, and a tap
 * passes that file to the action listener.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The list view of the shelf: the folders and books of one folder, folders first, by name.
 */
final class ShelfListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	final BookShelfActivity activity;
	private final ArrayList<File> entries = new ArrayList<File>();
	/**
	 * Null until showFolder runs; isTopFolder treats null as the top.
	 */
	private File folder;
	private ListView listView;
	private List listeners;
	private DownloadHelper downloadService;
	private ListActionListener actionListener;
	/**
	 * When set, refresh keeps the current entries instead of listing the folder again.
	 */
	private boolean searchResultMode;

	ShelfListAdapter(BookShelfActivity activity) {
		this.activity = activity;
	}

	final void setListeners(List listeners) {
		this.listeners = listeners;
	}

	final void setDownloadService(DownloadHelper downloadService) {
		this.downloadService = downloadService;
	}

	final void setOnListActionListener(ListActionListener listener) {
		this.actionListener = listener;
	}

	final void setSearchResultMode(boolean searchResultMode) {
		this.searchResultMode = searchResultMode;
	}

	/** Lists the folder in the list view. */
	final void showFolder(ListView listView, File folder) {
		this.listView = listView;
		this.folder = folder;
		// The old entries are cleared first, so a new listing never doubles them.
		entries.clear();
		entries.addAll(BookFileUtils.listShelfFiles(folder));
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		notifyDataSetChanged();
	}

	final File getCurrentFolder() {
		return folder;
	}

	/** Whether the folder listed is the shelf's own. */
	final boolean isTopFolder() {
		// Compared by absolute path, ignoring case; any folder below the storage dir is not the
		// top.
		return folder == null || folder.getAbsolutePath().equalsIgnoreCase(StoragePaths.getAppStorageDir());
	}

	final void goUp() {
		// Does nothing at the top, or before any showFolder call while the list view is still
		// null.
		if (!isTopFolder() && listView != null) {
			showFolder(listView, folder.getParentFile());
		}
	}

	/** Lists the folder again. */
	final void refresh() {
		// Needs a folder, a list view and no search results; otherwise it only redraws rows from
		// the current entries.
		if (folder != null && listView != null && !searchResultMode) {
			showFolder(listView, folder);
		} else {
			notifyDataSetChanged();
		}
	}

	final void applySkin() {
		notifyDataSetChanged();
	}

	/** Nothing of the list follows the focus. */
	static void notifyFocusChanged() {
	}

	@Override
	public final int getCount() {
		return entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView row is reused; anything else gets a fresh simple_list_item_1 row.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(activity, android.R.layout.simple_list_item_1, null);
		view.setText(DialogManager.getDisplayName(entries.get(position)));
		return view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener, or a position past the entries, the tap is ignored.
		if (actionListener != null && position < entries.size()) {
			actionListener.onOpen(this, listView, entries.get(position));
		}
	}
}
