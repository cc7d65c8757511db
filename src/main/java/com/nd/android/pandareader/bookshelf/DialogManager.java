/*
 * Holds the shelf's dialog and an animating flag for callers to query, and maps a file to the name
 * shown on the shelf.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Dialog;

import java.io.File;

/**
 * The dialog the shelf shows over its edit mode, and the names shown for shelf entries.
 */
final class DialogManager {
	/**
	 * Null until a dialog is set, so isShowing and dismiss both check for null first.
	 */
	private Dialog dialog;
	private boolean animating;

	final boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	final boolean isAnimating() {
		return animating;
	}

	final void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** The name shown for a shelf entry: a folder's name, a book's name without its extension. */
	static String getDisplayName(File file) {
		// isDirectory reads the disk, and a path that no longer exists counts as a book here.
		return file.isDirectory() ? file.getName() : BookFileUtils.getDisplayName(file.getName());
	}
}
