/*
 * Handles the confirm button of a jump-to-percentage dialog: it reads a percentage from editText,
 * turns it into an offset into the book and moves textDraw there.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;

final class JumpToProgressClickListener implements DialogInterface.OnClickListener {
	JumpToProgressClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// A press while the waiting indicator is showing is ignored and the dialog stays open.
		if (this.activity.getWaiting().isShowing())
			return;

		if ((this.activity.textDraw != null)
				&& (this.activity.textDraw.getTextConfig() != null)) {
			this.activity.recordPageLeft();
		}

		this.activity.waitForPageReady();
		String str = this.activity.editText.getText().toString(); // 跳转到的百分比
		float value = 0.0F;
		try {
			// Text that Float.valueOf cannot parse, such as an empty field, resets the reading
			// state and returns without dismissing the dialog.
			value = Float.valueOf(str).floatValue();
		} catch (Exception e) {
			LogUtils.error(e);
			this.activity.resetReadingState();
			this.activity.refreshTextView();
			ReaderUtils.hideSoftKeyboard(this.activity.editText);
			return;
		}

		// A value outside 0 to 100 skips the jump but still hides the keyboard and dismisses the
		// dialog.
		if (value <= 100.0F && value >= 0.0F) {
			// The progress bar counts tenths of a percent, so 12.34 becomes round(123.4) = 123; if
			// that already matches the bar, no jump is made.
			int temp = Math.round(value * 10.0F); // 四舍五入

			if (temp == this.activity.progressBar.getProgress()) {
				this.activity.resetReadingState();
				this.activity.refreshTextView();
			} else if ((str != null) && (str.length() > 0)) {
				this.activity.progressBar.setProgress(temp);
				this.activity.showWaiting(false, 0);

				if (this.activity.textDraw != null)
					this.activity.textDraw.setWaiting(true);
			
				float percent = value / 100.0F;
				long offset = 0L;
				try {
					// For 25 on a book of length 40000, the offset is 0.25 * 40000 = 10000; if
					// getLength throws, the offset stays 0 and the jump goes to the start.
					offset = (long) (percent * this.activity.bookInfo.getLength());
				} catch (IOException e) {
					LogUtils.error(e);
				}
				this.activity.textDraw.setOffset(offset, 0, false, true); // 跳转到指定offset
				LogUtils.info("jump to:" + offset);
				this.activity.resetReadingState();
				this.activity.refreshTextView();
			}
		}

		if ((this.activity.textDraw != null)
				&& (this.activity.textDraw.getTextConfig() != null))
			this.activity.seekHandler.sendEmptyMessageDelayed(3326, 300L);
		ReaderUtils.hideSoftKeyboard(this.activity.editText);
		dialog.dismiss();
	}

	final TextViewerActivity activity;
}
