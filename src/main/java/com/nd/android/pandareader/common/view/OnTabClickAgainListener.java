/*
 * Receives the group and the index when the tab already selected is tapped again.
 */
package com.nd.android.pandareader.common.view;

/**
 * Told when the tab already selected is clicked again.
 */
public interface OnTabClickAgainListener {

	void onTabClickAgain(TabGroup tabGroup, int index);
}
