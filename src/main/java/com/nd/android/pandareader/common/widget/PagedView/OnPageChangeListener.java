package com.nd.android.pandareader.common.widget.PagedView;

/**
 * Told which page a PagedView has moved to.
 */
public interface OnPageChangeListener {

	void onPageChanged(int page);
}
