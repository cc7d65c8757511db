/*
 * Connects the progress window to the download service. On connect it stores the service stub in
 * the window and registers the window's listener for task events. On disconnect it clears the
 * stub.
 */
package com.nd.android.pandareader.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Binds the progress window to the download service and listens to its tasks.
 */
final class NewDownloadPanelServiceConnection implements ServiceConnection {
	final NewDownloadPanel panel;

	NewDownloadPanelServiceConnection(NewDownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		panel.binder = DownloadServiceStub.fromBinder(service);
		try {
			// If registration fails, the binder stays set, so the left button can still add the
			// task, but no progress comes back.
			panel.binder.setCallback(panel.listener);
		} catch (RemoteException e) {
			LogUtils.error(e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// With binder null, the click listener only closes the window.
		panel.binder = null;
	}
}
