/*
 * A drag updates hintText; a release records the page left, jumps, and asks SeekHandler to record
 * the landing page.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.SeekBar;

/**
 * The jump panel's progress bar, in tenths of a percent (0 to 1000): dragging shows the percent,
 * and letting go jumps there, recorded in the browse history as the jump dialog records it.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final TextViewerActivity activity;

	ProgressSeekListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.hintText != null) {
			// For example, progress 375 shows "37.5%"; changes not made by the user leave the hint
			// alone.
			activity.hintText.setText(progress / 10.0F + "%");
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The page left is recorded before the jump moves the reader away from it.
		activity.recordPageLeft();
		// Progress 375 becomes a fraction of 0.375 of the book.
		TextViewerActivity.jumpToPercent(activity, seekBar.getProgress() / 1000.0F);
		// Message 3326 follows 300 ms later, so SeekHandler records the page after the jump has
		// taken place.
		activity.seekHandler.sendEmptyMessageDelayed(3326, 300L);
	}
}
