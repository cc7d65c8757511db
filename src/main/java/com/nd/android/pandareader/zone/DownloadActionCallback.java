/*
 * Receives action results for InfoBrowserHelper. A DownloadData result is stored, the download
 * service is bound through the helper's connection and the download animation starts; an error
 * hides the zone loading indicator on browser activities.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.zone.ndaction.ActionResultListener;

final class DownloadActionCallback extends ActionResultListener {
	final InfoBrowserHelper helper;

	DownloadActionCallback(InfoBrowserHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onData(Object data) {
		// A result arriving while a bind is still pending is dropped; bindPending is cleared only
		// in DownloadConnection.onBound.
		if (data != null && data instanceof DownloadData && !helper.bindPending) {
			helper.downloadData = (DownloadData) data;
			ServiceBinder.getInstance().bindService(helper.activity.getApplicationContext(), DownloadManagerService.class, helper.serviceConnection);
			// Set after bindService so that onBound knows to unbind again once the task is handed
			// over.
			helper.bindPending = true;
			
			helper.showDownloadAnim(helper.downloadData);
		}
	}

	@Override
	public final void onError() {
		super.onError();
		// Only BaseBrowserActivity has a loading indicator to hide; other activities just get the
		// default error handling.
		if (helper.activity instanceof BaseBrowserActivity) {
			((BaseBrowserActivity) helper.activity).hideZoneLoading();
		}
	}
}
