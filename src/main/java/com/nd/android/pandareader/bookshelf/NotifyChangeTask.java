/*
 * Runnable that defers BookshelfCache.notifyChanged for one path until it is run.
 */
package com.nd.android.pandareader.bookshelf;

final class NotifyChangeTask implements Runnable {
	private final String path;

	NotifyChangeTask(final String path) {
		super();
		this.path = path;
	}
	@Override
	public final void run() {
		BookshelfCache.notifyChanged(path);
	}
}
