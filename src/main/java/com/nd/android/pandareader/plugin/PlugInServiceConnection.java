/*
 * Once bound, stores the downloader on the detail activity, where EntryActionListener queries it,
 * and registers the activity's download listener. A null downloader leaves no listener set, and a
 * RemoteException is only logged.
 */
package com.nd.android.pandareader.plugin;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 绑定下载服务后接收增强器的下载进度
 */
final class PlugInServiceConnection extends DownloadServiceConnection {

	final PlugInDetailActivity activity;

	PlugInServiceConnection(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBound() {
		activity.downloadService = getDownloader();
		try {
			if (activity.downloadService != null)
				activity.downloadService.setCallback(activity.downloadListener);
		} catch (RemoteException e) {
			LogUtils.error(e);
		}
	}
}
