/*
 * Dialog item handler: which, the chosen row, is stored as rotateStep and passed to rotateTo,
 * which multiplies it by 90 to get degrees.
 */
package com.nd.android.pandareader.bookread.picture;

import android.content.DialogInterface;

/**
 * Turns the image to the chosen angle (R.array.rotate: 0, 90, 180, 270 degrees). rotateStep keeps
 * the quarter turns for the next viewer.
 */
final class RotateChoiceListener implements DialogInterface.OnClickListener {
	final ViewImage activity;

	RotateChoiceListener(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.rotateStep = which;
		activity.imageViews[1].rotateTo(activity.rotateStep);
		dialog.dismiss();
	}
}
