/*
 * Hands the pending download to the download service once it is bound, then releases the binding.
 * DownloadActionCallback binds and sets bindPending; this class clears it after unbinding, so the
 * next download can bind again.
 */
package com.nd.android.pandareader.zone;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.LogUtils;

final class DownloadConnection extends DownloadServiceConnection {
	final InfoBrowserHelper helper;

	DownloadConnection(InfoBrowserHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onBound() {
		try {
			if (helper.downloadData != null) {
				// The downloader comes from the bound service; a RemoteException from it skips the
				// unbind below and is only logged.
				getDownloader().onTaskAdded(helper.downloadData);
			}

			if (helper.bindPending) {
				ServiceBinder binder = ServiceBinder.getInstance();
				Application application = helper.activity.getApplication();
				ServiceConnection connection = helper.serviceConnection ;
				// Passed to unbindService as true when no download is active.
				boolean isExeclude = !DownloadTaskStore.hasActiveDownloads();
				binder.unbindService(application, DownloadManagerService.class, connection, isExeclude );

				// Cleared last, so a failed call above leaves bindPending set and further action
				// results are ignored.
				helper.bindPending = false;
			}

		}
		catch (RemoteException e) {
			LogUtils.error(e);
		}
	}
}
