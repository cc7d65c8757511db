/*
 * Finds the clicked view's index in the group's tabViews by identity. Views not in the array, or a
 * missing array, are ignored.
 */
package com.nd.android.pandareader.common.view;

import android.view.View;

/**
 * Selects the clicked tab of a TabGroup: a click on the selected tab goes to the click-again
 * listener; any other tab becomes the selected one, the thumb moves under it and the change
 * listener hears of it.
 */
final class TabClickListener implements View.OnClickListener {

	final TabGroup group;

	TabClickListener(TabGroup group) {
		this.group = group;
	}

	@Override
	public final void onClick(View v) {
		if (group.tabViews == null) {
			return;
		}
		int index = -1;
		for (int i = 0; i < group.tabViews.length; i++) {
			if (group.tabViews[i] == v) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		// Once a tab has been chosen (pending), a click on the chosen tab is a click again.
		if (group.pending && index == group.selectedTabIndex) {
			if (group.clickAgainListener != null) {
				group.clickAgainListener.onTabClickAgain(group, index);
			}
			return;
		}
		if (group.tabChangeListener != null) {
			group.tabChangeListener.onPrepare(index);
		}
		// The index is written before updateTabSelection and animateThumbTo run, so both read the
		// new value. pending stays true from the first switch on, so the very first tap counts as
		// a switch even on the initially selected tab.
		group.selectedTabIndex = index;
		group.pending = true;
		TabGroup.updateTabSelection(group);
		TabGroup.animateThumbTo(group, index);
		if (group.tabChangeListener != null) {
			group.tabChangeListener.onTabChanged(group, index);
		}
	}
}
