/*
 * Slides the main panel sideways by the menu panel's width with a 250 ms translate animation, then
 * pins it there with translationX. The menu panel is made visible before an opening move and
 * hidden after a close. The open flag flips at once, so isOpen already reports the new state while
 * the move runs.
 */
package com.nd.android.pandareader.common.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a main panel aside to uncover the menu panel under it, and back. toggle() opens a
 * closed menu and closes an open one, and returns whether the menu is now open; the listener
 * hears when the move is over.
 */
public final class SlidingMenuController {

	private static final int DURATION = 250;

	private final View mainPanel;

	private final View menuPanel;

	private MenuPanelListener listener;

	private boolean open;

	public SlidingMenuController(View mainPanel, View menuPanel) {
		this.mainPanel = mainPanel;
		this.menuPanel = menuPanel;
	}

	public void setPanelListener(MenuPanelListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return open;
	}

	/** Opens or closes the menu; immediate closes it without sliding. */
	public boolean toggle(boolean immediate) {
		final boolean opening = !open;
		open = opening;
		// Before the menu has been laid out its width is 0, so the width from its layout params is
		// used instead.
		int distance = menuPanel.getWidth() > 0 ? menuPanel.getWidth() : menuPanel.getLayoutParams().width;
		if (opening) {
			menuPanel.setVisibility(View.VISIBLE);
		}
		final int target = opening ? distance : 0;
		// Only closing can be immediate; an immediate open still animates.
		if (immediate && !opening) {
			mainPanel.clearAnimation();
			mainPanel.setTranslationX(0);
			finish(false);
			return open;
		}
		float from = mainPanel.getTranslationX();
		// The translation is reset to 0 because the animation itself starts from the old offset;
		// onAnimationEnd then sets the final offset, so the panel does not jump.
		mainPanel.setTranslationX(0);
		TranslateAnimation move = new TranslateAnimation(from, target, 0, 0);
		move.setDuration(DURATION);
		move.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainPanel.clearAnimation();
				mainPanel.setTranslationX(target);
				finish(opening);
			}
		});
		mainPanel.startAnimation(move);
		return open;
	}

	private void finish(boolean opened) {
		if (!opened) {
			menuPanel.setVisibility(View.INVISIBLE);
		}
		if (listener != null) {
			if (opened) {
				listener.onMenuOpened();
			} else {
				listener.onMenuClosed();
			}
		}
	}
}
