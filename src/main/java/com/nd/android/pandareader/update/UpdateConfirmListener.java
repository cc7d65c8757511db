/*
 * Acts on confirmation of an update dialog. If a response is present and the assist option is on,
 * it hands the response to UpdateChecker.handleResponse. Otherwise, actionType 2 passes summary to
 * ReaderUtils.installApk, and any other type opens the download panel with the stored download
 * data.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.smartupdate.Response;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	private final DownloadData downloadData;
	private final String summary;
	private final int actionType;
	private final Response response;
	
	UpdateConfirmListener(UpdateChecker owner, Response response, int actionType, 
			String summary, DownloadData downloadData) {
		
		this.owner = owner;
		this.response = response;
		this.actionType = actionType;
		this.summary = summary;
		this.downloadData = downloadData;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// A null response takes the else branch even when assist is on.
		if (this.response != null && SettingsPrefs.isCheckUpdateAssist()) {
			UpdateChecker.handleResponse(owner, this.response);
			
		} else {
			if (this.actionType == 2) {
				ReaderUtils.installApk(owner.activity, this.summary);
			} else {
				UpdateChecker.startDownloadPanel(owner, this.downloadData);
			}
		}
	}
}
