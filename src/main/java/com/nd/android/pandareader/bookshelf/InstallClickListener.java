/*
 * Dismisses the dialog and starts PlugInDetailActivity with the extra install_at_once set to true.
 * The button that was pressed is not checked, so any button given this listener opens that page.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.pandareader.plugin.PlugInDetailActivity;

/**
 * The install dialog of the PDF plug-in: opens the plug-in's page to install it at once.
 */
final class InstallClickListener implements DialogInterface.OnClickListener {
	final BookShelfActivity activity;
	private final String path;

	InstallClickListener(BookShelfActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(activity, PlugInDetailActivity.class);
		intent.putExtra("install_at_once", true);
		activity.startActivity(intent);
	}
}
