/*
 * Carries a drag from the grid to the shelf's files. fileAt turns page cells into list positions.
 * canMoveBook refuses empty cells, a book dropped on itself, or a folder that already holds the
 * name. commitMove then moves the files on disk and reloads the folder. moveBook reorders
 * activity.fileList in memory during the drag. A tap opens a folder or a rename dialog.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * The shelf's listener of dragged books, in edit mode: a book let go on a book makes a folder of
 * the two, one let go on a folder moves into it; a tap opens a folder, or asks a book's new name.
 */
final class ItemDragCallback implements FlowListener {
	final BookShelfActivity activity;

	ItemDragCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final BookShelfTableLayout getShelfLayout() {
		// Assumes the pager's current page view is a BookShelfTableLayout; any other view type
		// throws ClassCastException.
		return (BookShelfTableLayout) activity.pagerAdapter.getCurrentPageView();
	}

	@Override
	public final View getEditPanel() {
		return activity.findViewById(R.id.edit_panel);
	}

	@Override
	public final int getPageSize() {
		// Cells per page, which fileAt multiplies by the page number. For example, 3 rows by 3
		// columns make 9 cells, so index 2 on page 1 is list position 11.
		return activity.rowCount * activity.columnCount;
	}

	@Override
	public final boolean isOnlyPage() {
		return activity.pagerAdapter.getPageCount() == 1;
	}

	/** The file at an index of the page shown, null past the list's end. */
	private File fileAt(int index) {
		int position = activity.currentPage * getPageSize() + index;
		// A position outside the list, such as an empty last cell or a negative index, gives null
		// instead of throwing.
		return position >= 0 && position < activity.fileList.size() ? (File) activity.fileList.get(position) : null;
	}

	@Override
	public final boolean canMoveBook(int fromIndex, int toIndex) {
		File from = fileAt(fromIndex);
		File to = fileAt(toIndex);
		// File.equals compares paths, so dropping a book back on its own cell is refused.
		if (from == null || to == null || from.equals(to)) {
			return false;
		}
		// A folder that already holds a file of the dragged name refuses the drop with a toast. A
		// drop onto a book is not checked for names here.
		if (to.isDirectory() && new File(to, from.getName()).exists()) {
			ToastUtil.show(R.string.edit_name_failed_for_same_name);
			return false;
		}
		return true;
	}

	@Override
	public final void commitMove(int fromIndex, int toIndex) {
		File from = fileAt(fromIndex);
		File to = fileAt(toIndex);
		File folder = to;
		if (!to.isDirectory()) {
			// two books make a new folder, named as the first one free
			String name = activity.getString(R.string.createfolderlabel);
			folder = new File(activity.currentFolder, name);
			// The label is tried plain, then with 2, 3 and so on. If the label and the label with
			// 2 both exist, the new folder gets the label with 3.
			for (int i = 2; folder.exists(); i++) {
				folder = new File(activity.currentFolder, name + " " + i);
			}
			// If mkdir fails, or moving the target book into the new folder fails, the method
			// returns early and the dragged book stays where it was.
			if (!folder.mkdir() || BookFileUtils.renameFile(to, new File(folder, to.getName()).getAbsolutePath(),
					activity.listeners) == BookFileUtils.RENAME_FAILED) {
				ToastUtil.show(R.string.operate_fail);
				return;
			}
		}
		// A failed move of the dragged book is only toasted. The folder is still reloaded, so a
		// folder made above keeps the one book moved into it.
		if (BookFileUtils.renameFile(from, new File(folder, from.getName()).getAbsolutePath(),
				activity.listeners) == BookFileUtils.RENAME_FAILED) {
			ToastUtil.show(R.string.operate_fail);
		}
		activity.loadCurrentFolder();
		activity.refreshCurrentPage();
	}

	@Override
	public final void moveBook(int fromIndex, int toIndex) {
		// These are list positions, not page cells, and out-of-range pairs are ignored. Remove
		// then insert shifts the books between: moving 0 to 2 in [a,b,c] removes a to give [b,c],
		// then inserts it at 2 to give [b,c,a].
		if (fromIndex >= 0 && fromIndex < activity.fileList.size() && toIndex >= 0 && toIndex < activity.fileList.size()) {
			activity.fileList.add(toIndex, activity.fileList.remove(fromIndex));
		}
	}

	@Override
	public final void onBookTapped(View view) {
		// The entry is read from the cover view inside the tapped cell.
		FileEntry entry = (FileEntry) view.findViewById(R.id.shelf_cover).getTag();
		if (entry.getFile().isDirectory()) {
			// Edit mode is left before the folder opens.
			activity.exitEditMode();
			BookShelfActivity.openFolder(activity, entry.getType());
			return;
		}
		LinearLayout layout = (LinearLayout) View.inflate(activity, R.layout.filerenameview, null);
		EditText nameInput = (EditText) layout.findViewById(R.id.newfilename);
		// The field starts with the shown name. ShelfRenameListener gets the tapped cell and the
		// field to act on when OK is pressed.
		nameInput.setText(DialogManager.getDisplayName(entry.getFile()));
		new DialogBuilder(activity).setTitle(R.string.filerenamelabel).setView(layout)
				.setPositiveButton(R.string.OK, new ShelfRenameListener(activity, view, nameInput))
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public final void onDragAborted() {
		// Redraws the current page from the list as it stands.
		activity.refreshCurrentPage();
	}
}
