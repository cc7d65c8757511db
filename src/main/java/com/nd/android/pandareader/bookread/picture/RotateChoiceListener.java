package com.nd.android.pandareader.bookread.picture;

import android.content.DialogInterface;

/**
 * Turns the image a quarter: the first choice to the left, the others to the right. rotateStep
 * keeps the turn for the next viewer.
 */
final class RotateChoiceListener implements DialogInterface.OnClickListener {
	final ViewImage activity;

	RotateChoiceListener(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.rotateStep = (activity.rotateStep + (which == 0 ? 3 : 1)) % 4;
		activity.imageViews[1].rotateTo(activity.rotateStep);
		dialog.dismiss();
	}
}
