/*
 * TabClickListener calls this twice per switch: onPrepare before the selection changes, and
 * onTabChanged after the thumb starts moving.
 */
package com.nd.android.pandareader.common.view;

/**
 * Told when a TabGroup's selected tab changes: onPrepare before the switch, onTabChanged after.
 */
public abstract class TabChangeListener {

	public abstract void onTabChanged(TabGroup tabGroup, int index);

	/** Called with the new tab's index before the switch; nothing by default. */
	public void onPrepare(int index) {
	}
}
