/*
 * Handles message 0 and ignores all others. It builds the book picker's pager on first use and
 * reloads the file filter and the list. It creates the pager adapter only once, then refreshes the
 * pager, the up-level button and the page indicator.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader_ssj.R;

import nd.android.support.v4.view.ViewPager;

/**
 * The first load of the book picker (message 0): puts its pager into the panel, reads its folder
 * and lays out its pages.
 */
final class ShelfInitHandler extends Handler {
	final BookSelectActivity activity;

	ShelfInitHandler(BookSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (activity.pager == null) {
				FrameLayout panel = (FrameLayout) activity.findViewById(R.id.shelf_panel_framelayout);
				// Without the panel the pager stays null, and the adapter below is built but never
				// attached.
				if (panel != null) {
					activity.pager = new ViewPager(activity);
					panel.addView(activity.pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			// The filter is set up first and the list is read after it, on every message 0.
			activity.initFileFilter();
			activity.refreshFileList();
			if (activity.pagerAdapter == null) {
				// The metrics are set up just before the adapter is first made; on later messages
				// both steps are skipped.
				activity.initLayoutMetrics();
				activity.pagerAdapter = new ShelfPagerAdapter(activity, activity);
				if (activity.pager != null) {
					activity.pager.setAdapter(activity.pagerAdapter);
				}
			}
			activity.refreshPager();
			activity.showUplevelButton();
			activity.updateIndicatorVisibility();
			activity.updateIndicator();
		}
	}
}
