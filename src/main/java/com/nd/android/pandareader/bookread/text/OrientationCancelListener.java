/*
 * Only dismisses the dialog; neither the settings nor the screen orientation are changed.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * Cancel on the screen orientation dialog: closes it and keeps the orientation.
 */
final class OrientationCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	OrientationCancelListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
