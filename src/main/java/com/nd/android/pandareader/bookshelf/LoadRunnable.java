/*
 * Sets up the shelf in a fixed order: the file filter and upgrade check first, then the page
 * metrics, then the folder is read. The pager, its adapter and the drag controller are each made
 * only while still null, so a second run keeps the ones already made. Button listeners and the
 * sync, chapter and guide helpers are set on every run, and a sync starts last.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader_ssj.R;

import nd.android.support.v4.view.ViewPager;

/**
 * The first load of the shelf, once its records are open: reads the folder, checks whether the
 * shelf still has to be scanned, puts the pager of covers into the shelf's panel and sets up the
 * page indicator, the drag of edit mode, the done, sort, folder and sync buttons.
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
		if (activity.pager == null) {
			FrameLayout panel = (FrameLayout) activity.findViewById(R.id.shelf_panel_framelayout);
			// Without that panel in the layout no pager is made, and every step below that needs a
			// pager is skipped.
			if (panel != null) {
				activity.pager = new ViewPager(activity);
				panel.addView(activity.pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		if (activity.pager != null && activity.pagerAdapter == null) {
			// The activity is passed for both parameters the adapter's constructor takes. The page
			// indicator is set up only after the adapter is attached.
			activity.pagerAdapter = new BookShelfPagerAdapter(activity, activity);
			activity.pager.setAdapter(activity.pagerAdapter);
			BookShelfActivity.initPageIndicator(activity);
		}
		if (activity.gestureDetector == null && activity.pager != null) {
			// edit mode: books are dragged on the shelf, let go over a layer the size of the pages
			activity.gestureDetector = new BookShelfDragController(activity.pager);
			// The drag controller reports to itemDragListener and draws into layout_drag. The
			// dialog manager is made in the same step, so it exists only once a pager does.
			activity.gestureDetector.setShelfHost(activity.itemDragListener);
			activity.gestureDetector.setParentLayout((ViewGroup) activity.findViewById(R.id.layout_drag));
			activity.dialogManager = new DialogManager();
		}
		activity.findViewById(R.id.shelf_complete_button).setOnClickListener(activity.editClickListener);
		activity.findViewById(R.id.shelf_sort_setting_button).setOnClickListener(activity.moreClickListener);
		BookShelfActivity.initUplevelButton(activity);
		BookShelfActivity.initSyncButton(activity);
		BookShelfActivity.initChapterUpdater(activity);
		BookShelfActivity.updateNoBookGuide(activity);
		// Without an adapter there are no pages to reload.
		if (activity.pagerAdapter != null) {
			activity.reloadPage();
		}
		BookShelfActivity.startSyncIfLoggedIn(activity);
	}
}
