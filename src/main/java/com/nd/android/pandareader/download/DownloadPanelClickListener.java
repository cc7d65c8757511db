/*
 * Routes clicks in the progress window: the download button hands the window's DownloadData to the
 * bound service as a new task, and every other click closes the window.
 */
package com.nd.android.pandareader.download;

import android.os.RemoteException;
import android.view.View;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * The buttons of the progress window: start the download, or close the window.
 */
final class DownloadPanelClickListener implements View.OnClickListener {
	final DownloadPanel panel;

	DownloadPanelClickListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		// With no binder yet or no task data, the download button also closes the window.
		if (id == R.id.download_button && panel.binder != null && panel.downloadData != null) {
			try {
				panel.binder.onTaskAdded(panel.downloadData);
			} catch (RemoteException e) {
				LogUtils.error(e);
			}
		} else {
			panel.finish();
		}
	}
}
