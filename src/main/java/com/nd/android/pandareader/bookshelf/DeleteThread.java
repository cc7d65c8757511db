/*
 * Runs on its own thread. It removes the confirm listener's target depth first, drops its shelf
 * record by absolute path, then posts 7030 to the owner's handler so the list is rebuilt on the UI
 * thread.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;

/**
 * Deletes the long-pressed entry off the UI thread, with its shelf records, then has the list made
 * again.
 */
final class DeleteThread extends Thread {
	final DeleteConfirmListener listener;

	DeleteThread(DeleteConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		File target = listener.target;
		delete(target);
		BookshelfCache.removeRecord(target.getAbsolutePath());
		listener.owner.handler.sendEmptyMessage(7030);
	}

	/**
	 * Children go before their folder, because File.delete fails on a folder that is not empty. A
	 * plain file has null children and is deleted at once. Failures are not reported.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
