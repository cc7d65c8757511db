package com.nd.android.pandareader.bookshelf;

/**
 * The first load of the shelf, once its records are open: reads the folder, checks whether the
 * shelf still has to be scanned, and sets up the page indicator, the folder and sync buttons.
 */
final class LoadRunnable implements Runnable {
	final BookShelfActivity activity;

	LoadRunnable(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		BookShelfActivity.initFileFilter(activity);
		BookShelfActivity.checkUpgradeState(activity);
		activity.initPageMetrics();
		activity.loadCurrentFolder();
		BookShelfActivity.initUplevelButton(activity);
		BookShelfActivity.initSyncButton(activity);
		BookShelfActivity.initChapterUpdater(activity);
		if (activity.pager != null) {
			BookShelfActivity.initPageIndicator(activity);
		}
		BookShelfActivity.updateNoBookGuide(activity);
		activity.reloadPage();
	}
}
