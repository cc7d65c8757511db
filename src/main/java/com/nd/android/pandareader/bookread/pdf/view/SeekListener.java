/*
 * Connects the menu seek bar to PdfViewActivity. Dragging only moves the page indicator. When the
 * thumb is let go, sectionIndex is set, that page is shown and refreshed, and it is pushed onto
 * pageNavigator.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.widget.SeekBar;

/**
 * The seek bar of the menu: the indicator follows the thumb, and the page changes when the thumb
 * is let go, with the page left recorded in the history.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	final PdfViewActivity activity;

	SeekListener(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes not made by the user leave the indicator alone.
		if (fromUser) {
			activity.updatePageIndicator(progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// The starting page is pushed only for an empty history or one with forward entries, and
		// that push cuts the forward entries off.
		if (activity.pageNavigator.isEmpty() || activity.pageNavigator.canGoForward()) {
			activity.pageNavigator.pushTruncatingForward(Integer.valueOf(activity.getCurrentPage()));
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's progress is used directly as the page index.
		activity.sectionIndex = seekBar.getProgress();
		if (activity.readerView != null) {
			activity.readerView.setDisplayedViewIndex(activity.sectionIndex);
		}
		activity.pageNavigator.push(Integer.valueOf(activity.sectionIndex));
		activity.refreshPage(activity.sectionIndex);
	}
}
