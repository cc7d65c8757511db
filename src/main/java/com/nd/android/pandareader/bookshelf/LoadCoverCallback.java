/*
 * Builds the folder's cover bitmap on a worker thread, then sets it through runOnUiThread, since
 * views may only be touched on the UI thread.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * Makes the cover of a shelf folder off the UI thread and shows it in its image view, unless the
 * view has since been given to another entry.
 */
final class LoadCoverCallback implements Runnable {
	final Activity activity;
	private final File file;
	private final String folder;
	private final ImageView view;

	LoadCoverCallback(Activity activity, File file, String folder, ImageView view) {
		this.activity = activity;
		this.file = file;
		this.folder = folder;
		this.view = view;
	}

	@Override
	public final void run() {
		final Bitmap cover = ShelfCoverCache.getInstance().getShelfCover(file, false);
		// With no cover, or an activity already finishing, the task ends without touching the
		// view.
		if (cover == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Object tag = view.getTag();
				// The view may have been given to another entry while the cover was made. The
				// bitmap is set only if the tag still names this file, or if the tag is not a
				// FileEntry at all.
				if (!(tag instanceof FileEntry) || file.equals(((FileEntry) tag).getFile())) {
					view.setImageBitmap(cover);
					view.invalidate();
				}
			}
		});
	}
}
