/*
 * Maps the jump seek bar onto pages of the current section, or onto the whole book when no section
 * is active. While dragging, it shows a "page/total" label and restarts a 1500 ms delayed runnable
 * on the image handler. On release, it posts a SeekJumpTask through showWaiting so the jump runs
 * behind a wait indicator.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.widget.SeekBar;

final class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ComicActivity activity;

	PageSeekListener(ComicActivity activity) {
		this.activity = activity;
	}

	/**
	 * The range is the current section's span: it starts at that section's offset, clamped to 0,
	 * and ends at the next section's offset, or at pageCount for the last section. For example,
	 * offsets {0,10,25}, pageCount 40 and section 1 give min 10 and max 25-10=15, so progress 4
	 * shows "5/15". With section -1 the range is 0..pageCount.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int sectionIndex = this.activity.currentSectionIndex();
		int min = 0;
		int max = this.activity.pageCount;
		if (sectionIndex != -1) {
			min = this.activity.sectionOffsets[sectionIndex];
			if (min < 0) {
				min = 0;
			}
			if (sectionIndex == this.activity.sectionOffsets.length - 1) {
				max = this.activity.pageCount;
			} else {
				max = this.activity.sectionOffsets[(sectionIndex + 1)];
			}
			max -= min;
		}
		// The label text is updated only for spans of more than one page and progress inside the
		// span; the label itself is made visible either way.
		if ((max > 1) && (progress < max)) {
			this.activity.jumpLabel.setText(new StringBuilder(
					String.valueOf(progress + 1)).append("/").append(max)
					.toString());
			this.activity.jumpBar.setVisibility(View.VISIBLE);
		}
		this.activity.jumpLabel.setVisibility(View.VISIBLE);
		// Removing before posting keeps only one pending runnable, so it fires 1500 ms after the
		// last change.
		this.activity.imageHandler
				.removeCallbacks(this.activity.pendingRunnable);
		this.activity.imageHandler.postDelayed(
				this.activity.pendingRunnable, 1500L);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The same range is recomputed here so the section offset can be added back to the bar's
	 * section-relative progress when jumping.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int sectionIndex = this.activity.currentSectionIndex();
		int offset = 0;
		int max = this.activity.pageCount;
		if (sectionIndex != -1) {
			offset = this.activity.sectionOffsets[sectionIndex];
			if (offset < 0) {
				offset = 0;
			}
			if (sectionIndex == this.activity.sectionOffsets.length - 1) {
				max = this.activity.pageCount;
			} else {
				max = this.activity.sectionOffsets[(sectionIndex + 1)];
			}
			max -= offset;
		}
		if ((max > 1) && (seekBar.getProgress() < max))
			this.activity.showWaiting(new SeekJumpTask(this, seekBar, offset));
	}
}
