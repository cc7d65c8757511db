/*
 * Opens the file transfer screen on a menu tap and starts it for a result, so its outcome comes
 * back to the home activity under request code 1210.
 */
package com.nd.android.pandareader.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nd.miniserver.FileTransferActivity;

final class FileTransferListener implements AdapterView.OnItemClickListener {

	final Pandareader activity;
	
	FileTransferListener(Pandareader activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView v, View view, int position, long id) {
		Intent intent = new Intent(activity, FileTransferActivity.class);
		activity.startActivityForResult(intent, 1210);
	}
	
}
