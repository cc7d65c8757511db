/*
 * Pauses drawing of the text view while the menu skin switches. When the switch ends, it reapplies
 * the background, resumes drawing and refreshes the text. Both steps do nothing while the activity
 * has no text view.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.SkinChangeListener;

/**
 * Follows a day/night skin switch of the menu panel: the page waits while the skin changes and is
 * repainted on the new background once it is done.
 */
final class SkinChangeHandler implements SkinChangeListener {

	final TextViewerActivity activity;

	SkinChangeHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChangeStart() {
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(true);
		}
	}

	@Override
	public final void onChangeEnd() {
		if (activity.textDraw != null) {
			// The background is applied while drawing is still paused, so the refresh that follows
			// paints on it.
			activity.applyBackground();
			activity.textDraw.setWaiting(false);
			activity.refreshTextView();
		}
	}
}
