/*
 * Opens the local file browser on a menu tap, whatever item position or id the adapter view
 * reports, using the home activity it was built with as context.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.browser.filebrowser.FileBrowser;

final class FileBrowserListener implements AdapterView.OnItemClickListener {
	
	final Pandareader activity;

	FileBrowserListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {
		Intent intent = new Intent(activity, FileBrowser.class);
		activity.startActivity(intent);
	}
}
