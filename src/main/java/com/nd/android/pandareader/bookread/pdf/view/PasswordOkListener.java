/*
 * Handles the OK button of the PDF password dialog. The typed text goes to the activity's parser.
 * On success the page count is read, the views are built, and the new top panel is given the skin.
 * On failure promptPassword runs again with the same saved state, so the prompt repeats until the
 * password is right or the user cancels.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Tries the typed password: on success the pages are shown, otherwise the password is asked
 * again.
 */
final class PasswordOkListener implements DialogInterface.OnClickListener {
	final PdfViewActivity activity;
	/**
	 * Kept only so it can be handed back to promptPassword when the password is rejected.
	 */
	private final Bundle savedInstanceState;

	PasswordOkListener(PdfViewActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String password = activity.passwordInput.getText().toString();
		if (activity.parser.authenticatePassword(password)) {
			activity.pageCount = activity.parser.countPages();
			activity.initViews();
			// initViews made the menu's top panel only now, after onCreate set up the switcher and onResume
			// the skin: hand the panel on and give the top bar its images
			activity.skinSwitcher.setViews(new View[]{activity.bookmarkPanel});
			activity.onSkinChanged(false);
		} else {
			activity.promptPassword(savedInstanceState);
		}
	}
}
