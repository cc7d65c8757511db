/*
 * Holds the tab index its thumb animation was started for. When that animation ends, the tabs are
 * refreshed only if the group's animatingTabIndex still equals it, so a move replaced by a later
 * tap changes nothing.
 */
package com.nd.android.pandareader.common.view;

import android.view.animation.Animation;

/**
 * Follows the thumb's move under a tab; when the move ends the tabs show the new selection.
 */
final class ThumbAnimationListener implements Animation.AnimationListener {

	final TabGroup group;

	final int index;

	ThumbAnimationListener(TabGroup group, int index) {
		this.group = group;
		this.index = index;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (group.animatingTabIndex == index) {
			TabGroup.updateTabSelection(group);
		}
	}
}
