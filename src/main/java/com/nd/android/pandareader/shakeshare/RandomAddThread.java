/*
 * Runs on its own thread and shares randomBookList and addHandler with the activity. It filters
 * only selected, non-null items, and the handler does the downloading.
 */
package com.nd.android.pandareader.shakeshare;

import java.util.ArrayList;

/**
 * Collects the selected random books and hands them to addHandler (message what = index), which
 * downloads them on the UI thread.
 */
final class RandomAddThread extends Thread {
	final ShakeShareActivity activity;
	private final int index;

	RandomAddThread(ShakeShareActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run() {
		ArrayList selected = new ArrayList();
		ArrayList books = activity.randomBookList;
		// A null list still sends a message, with an empty selection.
		if (books != null) {
			for (int i = 0; i < books.size(); i++) {
				ShareItem item = (ShareItem) books.get(i);
				if (item != null && item.isSelected()) {
					selected.add(item);
				}
			}
		}
		if (activity.addHandler != null) {
			// When there is no addHandler, the selection is dropped without notice.
			activity.addHandler.sendMessage(activity.addHandler.obtainMessage(index, selected));
		}
	}
}
