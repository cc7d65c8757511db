/*
 * Deferred jump that turns the seek bar's section-relative progress into an absolute page number
 * and hands it to ComicActivity.jumpToPage.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.widget.SeekBar;

final class SeekJumpTask implements Runnable {
	private final SeekBar seekBar;
	private final int offset;
	final PageSeekListener owner;

	SeekJumpTask(PageSeekListener owner, SeekBar seekBar, int offset) {
		this.owner = owner;
		this.seekBar = seekBar;
		this.offset = offset;
	}

	@Override
	public final void run() {
		// The progress is read when the task runs, not when it is built. For example, progress 4
		// with offset 10 jumps to page 14. The value 1362 is passed through as is.
		ComicActivity.jumpToPage(this.owner.activity, this.seekBar.getProgress()
				+ this.offset, 1362);
	}
}
