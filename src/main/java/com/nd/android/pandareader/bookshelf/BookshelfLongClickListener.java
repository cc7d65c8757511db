/*
 * Handles long presses on bookshelf rows. It hides the soft keyboard, then either refuses with a
 * hint while synchronisation runs, or records the pressed row in the browser and shows the
 * operation list for it.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class BookshelfLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final BookshelfFileBrowser owner;

	BookshelfLongClickListener(BookshelfFileBrowser bookshelfFileBrowser) {
		owner = bookshelfFileBrowser;
	}

	/**
	 * Returning true consumes the press; while sync runs no operations are offered, otherwise
	 * the operations dialog is shown.
	 */
	@Override
	public final boolean onItemLongClick(
			AdapterView adapterview, View view, int pos,
			long id) {
		ReaderUtils.hideSoftInput(owner.activity);

		if (SynchroManager.isSyncStarted()) {
			ToastUtil.show(R.string.hint_syncing_by_edit);
			return true;
		}
		// longPressPosition must be set before showLongPressOperations, which reads it to find the
		// entry.
		owner.inLongPress = true;
		owner.longPressPosition = pos;
		BookshelfFileBrowser.showLongPressOperations(owner);
		return true;
	}
}
