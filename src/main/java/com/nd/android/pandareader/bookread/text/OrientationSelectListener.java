/*
 * Maps the chosen item to a stored orientation, saves it in the settings, then applies it with
 * setScreen.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * A choice on the screen orientation dialog is saved and applied at once. The list shows the
 * stored orientation at (orientation + 1) % 3, so item 0 stores 2, item 1 stores 0 and item 2
 * stores 1.
 */
final class OrientationSelectListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	OrientationSelectListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Adding 2 mod 3 undoes the list's add-1 shift; for example, item 2 gives (2 + 2) % 3 = 1.
		int orientation = (which + 2) % 3;
		activity.settings.setScreenOrientation(orientation);
		activity.setScreen(orientation);
	}
}
