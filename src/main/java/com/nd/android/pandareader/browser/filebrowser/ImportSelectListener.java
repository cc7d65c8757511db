/*
 * Maps the tapped row through choices[1], library indexes held as strings, to a slot of
 * libraryExists and stores the tick there. With choices[1] = {"0","2"}, ticking row 1 sets
 * libraryExists[2]; a value that is not a number throws NumberFormatException.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Keeps libraryExists in step with the ticks: choices[1] holds the library index of each row.
 */
final class ImportSelectListener implements DialogInterface.OnMultiChoiceClickListener {
	final FileBrowser browser;
	private final String[][] choices;

	ImportSelectListener(FileBrowser browser, String[][] choices) {
		this.browser = browser;
		this.choices = choices;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		browser.libraryExists[Integer.parseInt(choices[1][which])] = isChecked;
	}
}
