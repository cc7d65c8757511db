/*
 * Callback interface; OtherRefreshListener and OtherOutRefreshListener reload their lists from it.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Told when the list has been pulled down far enough to refresh.
 */
public interface OnRefreshListener {
	void onRefresh();
}
